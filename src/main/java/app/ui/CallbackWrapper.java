/*
 * Adapts a function reference into a one-argument callback. The kind value, fixed at construction,
 * decides how the argument is cast and which receiver gets it.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackWrapper extends FunctionReferenceImpl implements Function1 {
    /**
     * 0 sends a message to a PurchaseErrorDialog, 1 and 2 forward a c.b_2 to a Function1 receiver,
     * and any other value passes a Throwable to v3.p0.l.
     */
    public final int kind;

    public CallbackWrapper(int arity, Object receiver, Class owner, String func, String sig, int packageHash, int flags, int kind2) {
        super(arity, receiver, owner, func, sig, flags);
        this.kind = kind2;
    }

    @Override
    public final Object invoke(Object p1) {
        // kind selects how p1 is cast and where it is forwarded. Every branch returns the same
        // Unit.INSTANCE value.
        switch (this.kind) {
            case 0:
                // An argument of the wrong type fails here with a ClassCastException.
                String message = (String) p1;
                // A null message throws before the dialog is reached; branches 1 and 2 check their
                // argument the same way.
                Intrinsics.checkNotNullParameter(message, "p0");
                ((PurchaseErrorDialog) this.receiver).showError(message);
                return Unit.INSTANCE;
            case 1:
                c.b_2 pending = (c.b_2) p1;
                Intrinsics.checkNotNullParameter(pending, "p1");
                ((Function1) this.receiver).invoke(pending);
                return Unit.INSTANCE;
            case 2:
                c.b_2 request = (c.b_2) p1;
                Intrinsics.checkNotNullParameter(request, "p1");
                ((Function1) this.receiver).invoke(request);
                return Unit.INSTANCE;
            default:
                Throwable error = (Throwable) p1;
                ((v3.p0) this.receiver).l(error);
                return Unit.INSTANCE;
        }
    }
}
