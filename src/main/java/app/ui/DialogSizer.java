package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import ir.qazvinjobs.mobile.MainActivity;

/**
 * When shown, stretches the dialog to full width (-1) and 92% of the screen height. A 2000px
 * screen gives 1840px. With no window, the size is left alone.
 */
public final class DialogSizer implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;

    public DialogSizer(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        Context context = this.activity;
        Window window = this.dialog.getWindow();
        if (window != null) {
            window.setLayout(-1, (int) (context.getResources().getDisplayMetrics().heightPixels * 0.92f));
        }
    }
}
