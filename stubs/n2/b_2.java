// Stand-in for the billing library's no-argument connection-callback wrapper; the store can't be had here.
package n2;

import kotlin.jvm.functions.Function0;

public class b_2 implements Function0 {
    public final int kind;
    public final s2.c_2 callback;
    public final Function0 block;

    public b_2(int kind, s2.c_2 callback, Function0 block) {
        this.kind = kind;
        this.callback = callback;
        this.block = block;
    }

    @Override
    public Object invoke() {
        return block.invoke();
    }
}
