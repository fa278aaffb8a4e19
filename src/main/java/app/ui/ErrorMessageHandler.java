package app.ui;

/**
 * Turns a billing failure into a dialog message. Mode 0 reports that the payment screen could not
 * open; any other mode reports a failed payment.
 */
public final class ErrorMessageHandler implements m3.l_2 {

    public final int mode;
    public final PurchaseErrorDialog failureDialog;
    public final BazaarBillingManager billingManager;

    public ErrorMessageHandler(PurchaseErrorDialog failureDialog, BazaarBillingManager billingManager, int mode) {
        this.mode = mode;
        this.failureDialog = failureDialog;
        this.billingManager = billingManager;
    }

    @Override
    public final Object i(Object value) {
        int mode = this.mode;
        // The value is always cast, so anything that is not a Throwable throws ClassCastException.
        Throwable error = (Throwable) value;
        switch (mode) {
            case 0:
                this.failureDialog.showError(BazaarBillingManager.describeError("باز کردن صفحه پرداخت بازار ممکن نشد.", error));
                return c3.i_2.a;
            default:
                this.failureDialog.showError(BazaarBillingManager.describeError("پرداخت در کافه\u200cبازار ناموفق بود.", error));
                return c3.i_2.a;
        }
    }
}
