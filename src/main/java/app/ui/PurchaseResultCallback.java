/*
 * Handles the server reply to a purchase-style request. The progress dialog is dismissed before
 * any branch runs. A 2xx reply shows the success message and refreshes the activity. A 402 reply
 * asks whether to continue through the billing service when one exists. Any other code shows the
 * body, or a fallback, through messageOrDefault.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import ir.qazvinjobs.mobile.MainActivity;

public final class PurchaseResultCallback implements ResponseCallback {
	public final MainActivity activity;
	public final ProgressDialog progressDialog;
	public final String successMessage;
	public final String kind;
	public final String resumeId;
	public final int adId;

	public PurchaseResultCallback(final MainActivity activity, final ProgressDialog progressDialog, final String successMessage, final String kind, final String resumeId, final int adId) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.successMessage = successMessage;
		this.kind = kind;
		this.resumeId = resumeId;
		this.adId = adId;
	}

	public void onResponse(final int code, final String text, final String body) {
		final MainActivity activity = this.activity;
		final String successMessage = this.successMessage;
		this.progressDialog.dismiss();
		// Every code from 200 to 299 counts as success. For example, 204 shows the success message
		// just as 200 does.
		if (code >= 200 && code < 300) {
			activity.showMessage(successMessage);
			activity.refresh();
		}
		else if (code == 402) {
			// The 402 dialog is shown only when a billing service exists. Otherwise a fixed notice
			// appears and nothing else happens.
			if (activity.billingService != null) {
				// The dialog text changes with kind ("bump" or not). Its positive button passes
				// the activity, resumeId, adId, kind and success message to a listener that
				// carries the purchase on, while the negative button only closes the dialog.
				final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle((CharSequence)"\u067e\u0631\u062f\u0627\u062e\u062a \u0627\u0632 \u06a9\u0627\u0641\u0647\u200c\u0628\u0627\u0632\u0627\u0631").setMessage((CharSequence)("\u0628\u0631\u0627\u06cc " + ("bump".equals(this.kind) ? "\u0646\u0631\u062f\u0628\u0627\u0646 \u0622\u06af\u0647\u06cc" : "\u0648\u06cc\u0698\u0647 \u06a9\u0631\u062f\u0646 \u0622\u06af\u0647\u06cc") + "\u060c \u067e\u0631\u062f\u0627\u062e\u062a \u0627\u0645\u0646 \u062f\u0631 \u06a9\u0627\u0641\u0647\u200c\u0628\u0627\u0632\u0627\u0631 \u0628\u0627\u0632 \u0645\u06cc\u200c\u0634\u0648\u062f. \u0645\u0628\u0644\u063a \u0646\u0647\u0627\u06cc\u06cc \u0631\u0627 \u0628\u0627\u0632\u0627\u0631 \u0646\u0645\u0627\u06cc\u0634 \u0645\u06cc\u200c\u062f\u0647\u062f.")).setNegativeButton((CharSequence)"\u0627\u0646\u0635\u0631\u0627\u0641", null).setPositiveButton((CharSequence)"\u0627\u062f\u0627\u0645\u0647 \u062e\u0631\u06cc\u062f", new BazaarPurchaseDialogListener(activity, this.resumeId, this.adId, this.kind, successMessage)).show();
			}
			else {
				activity.showMessage("\u0633\u0631\u0648\u06cc\u0633 \u067e\u0631\u062f\u0627\u062e\u062a \u0628\u0627\u0632\u0627\u0631 \u0622\u0645\u0627\u062f\u0647 \u0646\u06cc\u0633\u062a.");
			}
		}
		else {
			activity.showMessage(MainActivity.messageOrDefault(body, "\u0627\u0646\u062c\u0627\u0645 \u0639\u0645\u0644\u06cc\u0627\u062a \u0645\u0645\u06a9\u0646 \u0646\u0634\u062f."));
		}
	}
}
