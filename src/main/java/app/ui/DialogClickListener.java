package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import ir.qazvinjobs.mobile.MainActivity;

/**
 * Mode 0 opens a phone call and any other mode opens SMS. The dialog is dismissed first in both
 * cases.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final String phone;

    public DialogClickListener(MainActivity mainActivity, AlertDialog alertDialog, String str, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.dialog = alertDialog;
        this.phone = str;
    }

    @Override
    public final void onClick(View v) {
        int i = this.mode;
        String str = this.phone;
        Dialog dialog = this.dialog;
        MainActivity mainActivity = this.activity;

        if (i == 0) {
            dialog.dismiss();
            String layout = mainActivity.contactSource;
            mainActivity.openContact("phone", str, layout);
        } else {
            dialog.dismiss();
            String layout2 = mainActivity.contactSource;
            mainActivity.openContact("sms", str, layout2);
        }
    }
}
