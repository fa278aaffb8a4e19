package app.ui;

public final class CallbackWrapper extends n3.f_2 implements m3.l_2 {
    public final int kind;

    public CallbackWrapper(int arity, Object receiver, Class owner, String func, String sig, int packageHash, int flags, int kind2) {
        super(arity, receiver, owner, func, sig, packageHash, flags);
        this.kind = kind2;
    }

    @Override
    public final Object i(Object p1) {
        // kind selects how p1 is cast and where it is forwarded. Every branch returns the same
        // c3.i_2.a value.
        switch (this.kind) {
            case 0:
                String message = (String) p1;
                n3.g_2.e(message, "p0");
                ((PurchaseErrorDialog) this.c).showError(message);
                return c3.i_2.a;
            case 1:
                c.b_2 pending = (c.b_2) p1;
                n3.g_2.e(pending, "p1");
                ((m3.l_2) this.c).i(pending);
                return c3.i_2.a;
            case 2:
                c.b_2 request = (c.b_2) p1;
                n3.g_2.e(request, "p1");
                ((m3.l_2) this.c).i(request);
                return c3.i_2.a;
            // Any kind other than 0 to 2 treats p1 as a Throwable. A non-Throwable argument fails
            // the cast.
            default:
                Throwable error = (Throwable) p1;
                ((v3.p0) this.c).l(error);
                return c3.i_2.a;
        }
    }
}
