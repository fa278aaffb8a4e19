/*
 * Shows a purchase-failure alert over the activity after dismissing the given progress dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import ir.qazvinjobs.mobile.MainActivity;

public final class PurchaseErrorDialog {
    public final MainActivity activity;
    public final ProgressDialog progressDialog;
    public final String message;

    public PurchaseErrorDialog(MainActivity activity, ProgressDialog progressDialog, String message) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.message = message;
    }

    public final void showError(String errorBody) {
        // Dismissing first keeps the progress dialog from staying under the alert; the body comes
        // from messageOrDefault with a fixed retry prompt as the default, and the button only
        // closes the alert.
        progressDialog.dismiss();
        new AlertDialog.Builder(activity)
                .setTitle("پرداخت انجام نشد")
                .setMessage(MainActivity.messageOrDefault(errorBody, "لطفاً دوباره تلاش کنید."))
                .setPositiveButton("باشه", null)
                .show();
    }
}
