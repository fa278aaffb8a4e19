/*
 * Runs when the purchase confirmation dialog's button is pressed. It shows a progress dialog,
 * wraps it and the token in a PurchaseErrorDialog, checks the product id, and posts product_id to
 * billing/bazaar/prepare. The reply goes to BazaarPurchaseCallback, with the title passed along as
 * its extra payload.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

public final class BazaarPurchaseDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String productId;
    public final int purchaseType;
    public final String title;
    public final String token;

    public BazaarPurchaseDialogListener(MainActivity activity, String productId, int purchaseType, String title, String token) {
        this.activity = activity;
        this.productId = productId;
        this.purchaseType = purchaseType;
        this.title = title;
        this.token = token;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Indeterminate and not cancelable, so the user cannot close it while the prepare call
        // runs; it is handed to PurchaseErrorDialog.
        final ProgressDialog progress = ProgressDialog.show(activity, "", "در حال اتصال به کافه‌بازار...", true, false);
        BazaarBillingManager billing = activity.billing;
        PurchaseErrorDialog callback = new PurchaseErrorDialog(activity, progress, token);
        String pid = productId;
        // Only ad_bump and ad_featured pass; any other id stops here with an error through the
        // same callback, before any request is made.
        if (!pid.equals("ad_bump") && !pid.equals("ad_featured")) {
            callback.showError("محصول پرداخت معتبر نیست.");
            return;
        }
        JSONObject request;
        try {
            request = new JSONObject()
                .put("product_id", pid);
        } catch (Throwable thrown) {
            // JSONObject.put declares a checked JSONException, and rethrow lets it escape
            // unwrapped; because rethrow always throws, this throw never completes but lets the
            // compiler treat request as assigned.
            throw rethrow(thrown);
        }
        billing.listener.post("billing/bazaar/prepare", request, new BazaarPurchaseCallback(callback, billing, pid, purchaseType, title));
    }

    // Rethrows the original exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
