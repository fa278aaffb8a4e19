/*
 * Runs one of three deferred actions, picked by kind, on a target and an argument whose types
 * depend on that kind. Kind 0 asks the billing connection to consume a purchase token. Kind 1
 * closes a purchase progress dialog, shows a success message and refreshes the activity. Any other
 * kind queries purchased products unless its callback vetoes the query. Both billing paths report
 * a connection that is not yet set up through a listener instead of throwing.
 */
package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ActionTask implements Function0 {
	/**
	 * Selects the branch in invoke, and the casts there require target and argument to match it.
	 */
	public final int kind;
	public final Object target;
	public final Object argument;

	public ActionTask(int kind, Object target, Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public Object invoke() {
		switch (this.kind) {
		case 0: /* consume the purchase */ {
			BazaarBillingManager billingClient = (BazaarBillingManager) this.target;
			String token = ((purchases.PurchaseRecord) this.argument).purchaseToken;
			try {
				// Any exception in this block is caught and dropped, including the
				// NullPointerException that getClass() throws on a null connection, so the task
				// still returns Unit.
				j2.c_2 communicator = billingClient.connector;
				listeners.ConsumeListener result = new listeners.ConsumeListener(2);
				l2.d_2 paymentConnection = (l2.d_2) communicator.c;
				paymentConnection.getClass();
				m2.a connection = paymentConnection.c;
				// With no live connection, the error goes to the listener's function when one is
				// registered; otherwise nothing happens.
				if (connection != null) connection.c(token, result);
				else {
					s2.c_2 listeners = paymentConnection.a;
					if (listeners != null) ((Function1) listeners.b).invoke(new IllegalStateException("You called consume but communicator is not initialized yet"));
				}
			} catch (Throwable e) {
			}
			return Unit.INSTANCE;
		}
		case 1: /* purchase finished: report and refresh */ {
			PurchaseErrorDialog flow = (PurchaseErrorDialog) this.target;
			// The argument "bump" selects the first success text, and any other string selects the
			// second.
			String message = ((String) this.argument).equals("bump") ? "آگهی با موفقیت نردبان شد." : "آگهی با موفقیت ویژه شد.";
			flow.progressDialog.dismiss();
			MainActivity activity = flow.activity;
			activity.showMessage(MainActivity.joinMessage(message, flow.message));
			activity.refreshData();
			return Unit.INSTANCE;
		}
		default: /* query purchased products */ {
			BazaarBillingManager billingClient = (BazaarBillingManager) this.target;
			Function0 provider = (Function0) this.argument;
			// The flag is set before the provider runs so that the provider can clear it; if it
			// does, the check below skips the query.
			billingClient.disposed = true;
			if (provider != null) provider.invoke();
			if (billingClient.disposed) {
				try {
					j2.c_2 communicator = billingClient.connector;
					PurchaseMapper mapper = new PurchaseMapper(billingClient, 1);
					communicator.getClass();
					l2.d_2 paymentConnection = (l2.d_2) communicator.c;
					paymentConnection.getClass();
					m2.a connection = paymentConnection.c;
					if (connection != null) connection.b(mapper);
					else {
						s2.c_2 listeners = paymentConnection.a;
						if (listeners != null) ((Function1) listeners.b).invoke(new IllegalStateException("You called queryPurchasedProducts but communicator is not initialized yet"));
					}
				} catch (Throwable e) {
				}
			}
			return Unit.INSTANCE;
		}
		}
	}
}
