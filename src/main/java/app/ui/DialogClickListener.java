/*
 * Click handler for a contact dialog that dismisses the dialog and then opens the stored phone
 * number through the activity, either as a call (mode 0) or as an SMS (any other mode).
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import ir.qazvinjobs.mobile.MainActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final String phone;

    public DialogClickListener(MainActivity activity, AlertDialog dialog, String phone, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before the contact is opened, so it does not stay on screen
        // behind the phone or SMS screen.
        if (mode == 0) {
            dialog.dismiss();
            activity.openContact("phone", phone, activity.contactSource);
        } else {
            dialog.dismiss();
            activity.openContact("sms", phone, activity.contactSource);
        }
    }
}
