/*
 * Runs one of two purchase steps as a Kotlin one-argument function, chosen by kind. A kind-0
 * instance fills fields of the object it receives with handlers. One of those handlers is a kind-1
 * copy of itself carrying the same sku, payload, amount and label. The kind-1 copy later receives
 * a purchase record and passes its token and order id to the billing manager for verification.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PurchaseCallback implements Function1 {

    public final int kind;
    public final PurchaseErrorDialog view;
    public final BazaarBillingManager billing;
    public final String sku;
    public final String developerPayload;
    public final int amount;
    public final String label;

    /**
     * Both constructors take the same six values and differ only in parameter order, which lets
     * Java tell the overloads apart and so decides kind.
     */
    public PurchaseCallback(PurchaseErrorDialog view, BazaarBillingManager billing,
                            String sku, String developerPayload, int amount, String label) {
        this.kind = 0;
        this.view = view;
        this.billing = billing;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.amount = amount;
        this.label = label;
    }

    public PurchaseCallback(BazaarBillingManager billing, String sku, String developerPayload,
                            PurchaseErrorDialog view, int amount, String label) {
        this.kind = 1;
        this.billing = billing;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.view = view;
        this.amount = amount;
        this.label = label;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                s2.e_2 callback = (s2.e_2) obj;
                callback.d = new PurchaseStartAction();
                callback.e = new ErrorMessageHandler(view, billing, 0);
                callback.b = new DeferredAction2(0, view);
                callback.c = new ErrorMessageHandler(view, billing, 1);
                // The constructor with billing first is the one that sets kind 1, so this handler
                // is the one that later turns a finished purchase into a verification request.
                callback.a_2 = new PurchaseCallback(billing, sku, developerPayload, view, amount, label);
                return Unit.INSTANCE;
            default:
                purchases.PurchaseRecord purchase = (purchases.PurchaseRecord) obj;
                String purchaseToken = purchase.purchaseToken;
                String orderId = purchase.orderId;
                BazaarUseAction success = new BazaarUseAction(billing, amount, label, purchase, view);
                // The failure handler names the view's onError method, which takes one String
                // argument, as its target.
                CallbackWrapper failure = new CallbackWrapper(1, view, PurchaseErrorDialog.class, "onError", "onError(Ljava/lang/String;)V", 0, 0, 0);
                billing.verifyPurchase(sku, purchaseToken, developerPayload, orderId, success, failure);
                return Unit.INSTANCE;
        }
    }
}
