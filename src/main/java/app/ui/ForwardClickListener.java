package app.ui;

import android.view.View;

import ir.qazvinjobs.mobile.MainActivity;

/**
 * Passes the stored entry values unchanged to showEntryDetails; every mode value ends in the same
 * call with the same arguments.
 */
public final class ForwardClickListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;
    public final String label, detail, extra, note;
    public final int count;

    public ForwardClickListener(MainActivity mainActivity, String label, String detail, int count, String extra, String note, int mode) {
        this.mode = mode;
        activity = mainActivity;
        this.label = label;
        this.detail = detail;
        this.count = count;
        this.extra = extra;
        this.note = note;
    }

    @Override public final void onClick(View v) {
        switch (mode) {

            case 0:
                activity.showEntryDetails(label, detail, count, extra, note);
                return;

            default:
                activity.showEntryDetails(label, detail, count, extra, note);
                return;
        }
    }
}
