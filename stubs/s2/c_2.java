// Stand-in for the billing library's connection callback; the store can't be had here.
package s2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class c_2 {
    // Connection succeeded.
    public Function0 a_2;
    // Connection failed, given a Throwable.
    public Function1 b;
    // Disconnected.
    public Function0 c;
    // Stops this connection.
    public final Function0 d;

    public c_2(Function0 disconnect) {
        this.d = disconnect;
    }
}
