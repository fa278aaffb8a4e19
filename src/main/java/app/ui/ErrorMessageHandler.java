/*
 * Kotlin Function1 callback that takes a Throwable from the Bazaar billing flow and shows it in
 * the failure dialog. The text comes from formatErrorMessage, built from a fixed prefix and the
 * error. Mode 0 uses the prefix for failing to open the payment page; any other mode uses the
 * prefix for a failed payment.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ErrorMessageHandler implements Function1 {

    public final int mode;
    public final PurchaseErrorDialog failureDialog;
    public final BazaarBillingManager billingManager;

    public ErrorMessageHandler(PurchaseErrorDialog failureDialog, BazaarBillingManager billingManager, int mode) {
        this.mode = mode;
        this.failureDialog = failureDialog;
        this.billingManager = billingManager;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        // The cast assumes callers always pass a Throwable; any other argument type throws
        // ClassCastException.
        Throwable error = (Throwable) value;
        switch (mode) {
            case 0:
                this.failureDialog.showError(BazaarBillingManager.formatErrorMessage("باز کردن صفحه پرداخت بازار ممکن نشد.", error));
                return Unit.INSTANCE;
            default:
                this.failureDialog.showError(BazaarBillingManager.formatErrorMessage("پرداخت در کافه\u200cبازار ناموفق بود.", error));
                return Unit.INSTANCE;
        }
    }
}
