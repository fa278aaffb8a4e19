package app.ui;

/**
 * Starts a purchase of productId as productKind. The result goes to a PurchaseCallback built from
 * every field of this task.
 */
public final class PurchaseTask implements m3.a {
	public final BillingClient gateway;
	public final String productId;
	public final String productKind;
	public final PurchaseFlow callback;
	public final int requestCode;
	public final String callbackTag;

	public PurchaseTask(BillingClient gateway, String productId, String productKind, PurchaseFlow callback, int requestCode, String callbackTag) {
		this.gateway = gateway;
		this.productId = productId;
		this.productKind = productKind;
		this.requestCode = requestCode;
		this.callbackTag = callbackTag;
		this.callback = callback;
	}

	@Override
	public Object a() {
		String productId = this.productId;
		String productKind = this.productKind;
		int requestCode = this.requestCode;
		String callbackTag = this.callbackTag;
		PurchaseFlow callback = this.callback;
		BillingClient gateway = this.gateway;
		gateway.getClass();
		try {
			x2.a request = new x2.a(productId, productKind);
			gateway.payment.x(gateway.host.h, request, new PurchaseCallback(callback, gateway, productId, productKind, requestCode, callbackTag));
		} catch (Throwable error) {
			callback.showError(BillingClient.formatErrorMessage("شروع خرید ممکن نشد.", error));
		}
		return c3.i_2.a;
	}
}
