/*
 * Asks the server to apply a Bazaar purchase to an ad. It builds a JSON body holding the ad id and
 * action, then posts it to "billing/bazaar/use" through the owner's listener. The reply goes to a
 * PdfResponseHandler, which is given the callback, the owner, the purchase token and the action.
 * As a Kotlin Function0 it returns Unit.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class BazaarUseAction implements Function0 {
    public final BazaarBillingManager owner;
    public final int adId;
    public final String action;
    public final purchases.PurchaseRecord purchase;
    public final PurchaseErrorDialog callback;

    public BazaarUseAction(BazaarBillingManager owner, int adId, String action, purchases.PurchaseRecord purchase, PurchaseErrorDialog callback) {
        this.owner = owner;
        this.adId = adId;
        this.action = action;
        this.purchase = purchase;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        try {
            String purchaseKey = purchase.purchaseToken;
            BazaarBillingManager owner = this.owner;
            owner.getClass();
            JSONObject body = new JSONObject().put("ad_id", this.adId);
            String action = this.action;
            JSONObject put = body.put("action", action);
            // The purchase token is not part of the request body; only the response handler
            // receives it.
            owner.listener.post("billing/bazaar/use", put, new PdfResponseHandler(callback, owner, purchaseKey, action, 0));
            return Unit.INSTANCE;
        }
        catch (Throwable error) {
            // JSONObject.put declares the checked JSONException, so rethrow passes it, or any
            // other throwable, to the caller without wrapping it.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails. The RuntimeException return
        // type lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
