/*
 * Starts a purchase flow for one product through the billing manager's connector, passing a
 * callback that carries the product, request code and tag. If starting the flow throws, the error
 * dialog shows a formatted message instead.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PurchaseTask implements Function0 {
	public final BazaarBillingManager gateway;
	public final String productId;
	public final String productKind;
	public final PurchaseErrorDialog callback;
	public final int requestCode;
	public final String callbackTag;

	public PurchaseTask(BazaarBillingManager gateway, String productId, String productKind, PurchaseErrorDialog callback, int requestCode, String callbackTag) {
		this.gateway = gateway;
		this.productId = productId;
		this.productKind = productKind;
		this.requestCode = requestCode;
		this.callbackTag = callbackTag;
		this.callback = callback;
	}

	@Override
	public Object invoke() {
		String productId = this.productId;
		String productKind = this.productKind;
		int requestCode = this.requestCode;
		String callbackTag = this.callbackTag;
		PurchaseErrorDialog callback = this.callback;
		BazaarBillingManager gateway = this.gateway;
		// getClass() on a null gateway throws outside the try, so that failure reaches the caller
		// rather than the dialog.
		gateway.getClass();
		try {
			x2.a request = new x2.a(productId, productKind);
			gateway.connector.x(null, request, new PurchaseCallback(callback, gateway, productId, productKind, requestCode, callbackTag));
		} catch (Throwable error) {
			callback.showError(BazaarBillingManager.formatErrorMessage("شروع خرید ممکن نشد.", error));
		}
		return Unit.INSTANCE;
	}
}
