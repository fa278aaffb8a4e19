// Stand-in for the billing library's one-argument connection-callback wrapper; the store can't be had here.
package l2;

import kotlin.jvm.functions.Function1;

public class a implements Function1 {
    public final int kind;
    public final s2.c_2 callback;
    public final Function1 block;

    public a(int kind, s2.c_2 callback, Function1 block) {
        this.kind = kind;
        this.callback = callback;
        this.block = block;
    }

    @Override
    public Object invoke(Object value) {
        return block.invoke(value);
    }
}
