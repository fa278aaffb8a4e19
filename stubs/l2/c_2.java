// Stand-in for the billing library's bound stopConnection/disconnect references; the store can't be had here.
package l2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class c_2 implements Function0 {
    public final Object receiver;
    public final int kind;

    public c_2(int arity, Object receiver, Class owner, String name, String signature, int packageHash, int flags, int kind) {
        this.receiver = receiver;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 0) ((d_2) receiver).stopConnection();
        else ((d_2) receiver).disconnect();
        return Unit.INSTANCE;
    }
}
