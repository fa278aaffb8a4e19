// Stand-in for the billing library's purchase callback; the store can't be had here.
package s2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class e_2 {
    // Purchase succeeded, given the purchase.
    public Function1 a_2;
    // Canceled by the user.
    public Function0 b;
    // Purchase failed, given a Throwable.
    public Function1 c;
    // Purchase flow began.
    public Function0 d;
    // Purchase flow failed to begin, given a Throwable.
    public Function1 e;
}
