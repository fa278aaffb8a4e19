/*
 * Handles the server's reply to the purchase-prepare request. A 2xx body must carry a non-blank
 * developer_payload, which is passed with the product, purchase type and extra payload to a
 * PurchaseTask started through billing.connect. Every failure ends in callback.showError, so the
 * PurchaseErrorDialog presents all errors.
 */
package app.ui;

import org.json.JSONObject;

public final class BazaarPurchaseCallback implements ResponseCallback {
    public final PurchaseErrorDialog callback;
    public final BazaarBillingManager billing;
    public final String productId;
    public final int purchaseType;
    public final String extraPayload;

    public BazaarPurchaseCallback(PurchaseErrorDialog callback, BazaarBillingManager billing, String productId, int purchaseType, String extraPayload) {
        this.callback = callback;
        this.billing = billing;
        this.productId = productId;
        this.purchaseType = purchaseType;
        this.extraPayload = extraPayload;
    }

    @Override
    public final void onResponse(int httpCode, String body, String errorMessage) {
        // Only 200–299 counts as success; e.g. a 204 with an empty body fails JSON parsing and
        // ends in the blank-payload error.
        if (200 <= httpCode && httpCode < 300) {
            String serverPayload = "";
            try {
                serverPayload = new JSONObject(body).optString("developer_payload", "");
            } catch (Throwable t) {
                // Invalid JSON leaves the payload empty, which is rejected below.
            }
            if (kotlin.text.StringsKt.isBlank(serverPayload)) {
                callback.showError("شناسه امنیتی خرید از سرور دریافت نشد.");
                return;
            }
            // The server's payload goes in as the third argument; extraPayload, which the dialog
            // listener fills with the title, goes last.
            billing.connect(new PurchaseTask(billing, productId, serverPayload, callback, purchaseType, extraPayload));
            return;
        }
        // For a non-2xx reply, the server's message is shown, or a fixed text chosen by
        // StringsKt.isBlank(errorMessage).
        callback.showError(kotlin.text.StringsKt.isBlank(errorMessage) ? "آماده‌سازی پرداخت ناموفق بود." : errorMessage);
    }
}
