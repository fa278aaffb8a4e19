/*
 * A one-argument callback used with a consume request. Mode 0 receives the consume parameters and
 * attaches success and error handlers to them. Any other mode is that error handler: it closes the
 * owner's progress dialog, shows a message, and refreshes the activity.
 */
package app.ui;

import billing.ConsumeParams;

import ir.qazvinjobs.mobile.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PurchaseCallback2 implements Function1 {
	public final int mode;
	public final PurchaseErrorDialog owner;
	public final String kind;

	public PurchaseCallback2(final PurchaseErrorDialog owner, final String kind, final int mode) {
		this.mode = mode;
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public final Object invoke(final Object argument) {
		switch (this.mode) {
			default: {
				final Throwable t = (Throwable)argument;
				Intrinsics.checkNotNullParameter(t, "it");
				// The message depends on whether kind is "bump". It goes to messageOrDefault
				// together with the owner's own message.
				final String message = this.kind.equals("bump")
						? "\u0622\u06af\u0647\u06cc \u0646\u0631\u062f\u0628\u0627\u0646 \u0634\u062f\u061b \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u062e\u0631\u06cc\u062f \u062f\u0631 \u0627\u062c\u0631\u0627\u06cc \u0628\u0639\u062f \u062a\u06a9\u0645\u06cc\u0644 \u0645\u06cc\u200c\u0634\u0648\u062f."
						: "\u0622\u06af\u0647\u06cc \u0648\u06cc\u0698\u0647 \u0634\u062f\u061b \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u062e\u0631\u06cc\u062f \u062f\u0631 \u0627\u062c\u0631\u0627\u06cc \u0628\u0639\u062f \u062a\u06a9\u0645\u06cc\u0644 \u0645\u06cc\u200c\u0634\u0648\u062f.";
				final PurchaseErrorDialog owner = this.owner;
				owner.progressDialog.dismiss();
				final MainActivity activity = owner.activity;
				activity.showMessage(MainActivity.messageOrDefault(message, owner.message));
				activity.refresh();
				return Unit.INSTANCE;
			}

			case 0: {
				final ConsumeParams consumeParams = (ConsumeParams)argument;
				Intrinsics.checkNotNullParameter(consumeParams, "$this$consumeProduct");
				// The success path is an ActionTask in mode 1 for the same owner and kind.
				consumeParams.onSuccess = new ActionTask(1, this.owner, this.kind);
				// The error handler is this class again in mode 1, so the error message stays tied
				// to the same owner and kind.
				consumeParams.onError = new PurchaseCallback2(this.owner, this.kind, 1);
				return Unit.INSTANCE;
			}
		}
	}
}
