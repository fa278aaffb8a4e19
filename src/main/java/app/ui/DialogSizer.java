package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;

import ir.qazvinjobs.mobile.MainActivity;

/**
 * When shown, stretches the dialog to full width and 92% of the screen height. A 2000px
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
        Window window = this.dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.92f));
        }
    }
}
