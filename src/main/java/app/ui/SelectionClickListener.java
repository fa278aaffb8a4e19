/*
 * Handles a tap on a dialog item in one of two ways chosen by mode. Mode 0 reports a chosen stage
 * label for a job to the activity. Any other mode records the chosen ad id and title on the
 * activity, then opens a second dialog whose confirm button carries a PhotoPickerDialogListener:
 * mode 1 when the id is positive and mode 2 otherwise. The position must fall within the array or
 * lists passed in, or the lookup throws.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Dialog item listener. The mode decides what data and extra hold, and what position indexes.
 */
public final class SelectionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object data;
    public final Object extra;

    public SelectionClickListener(MainActivity activity, Object data, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        switch (this.mode) {
            case 0:
                // Mode 0: data is the job and extra holds the option labels shown in the dialog,
                // so position indexes extra directly.
                JSONObject job = (JSONObject) this.data;
                String[] options = (String[]) this.extra;
                // optInt returns 0 when the job has no id, so the activity receives 0 in that
                // case.
                this.activity.onStageSelected(job.optInt("id"), options[position]);
                return;
            default:
                // Other modes: data and extra are parallel lists of ad ids and ad titles, and the
                // same position is read from both. A null id throws when it is unboxed.
                MainActivity mainActivity = this.activity;
                // Both values are written to the activity before any dialog shows, so they are in
                // place whatever the user does next.
                mainActivity.storyAdId = (Integer) ((ArrayList) this.data).get(position);
                mainActivity.storyAdTitle = (String) ((ArrayList) this.extra).get(position);
                // The sign of the id picks the follow-up dialog. For example, id 42 opens this
                // dialog with listener mode 1, while 0 or a negative id falls through to the
                // second dialog with listener mode 2.
                if (mainActivity.storyAdId > 0) {
                    // Both follow-up dialogs give the negative button a null listener, so it only
                    // closes the dialog, and the stored id and title stay set.
                    new AlertDialog.Builder(mainActivity).setTitle("\u0633\u0627\u062e\u062a \u0627\u0633\u062a\u0648\u0631\u06cc \u0622\u0645\u0627\u062f\u0647 \u0622\u06af\u0647\u06cc").setMessage("\u0627\u0633\u062a\u0648\u0631\u06cc \u0628\u0627 \u0639\u06a9\u0633 \u0622\u06af\u0647\u06cc \u0648 \u0647\u0645\u0627\u0646 \u0642\u0627\u0644\u0628 \u062d\u0631\u0641\u0647\u200c\u0627\u06cc \u06f1\u06f0\u06f8\u06f0\u00d7\u06f1\u06f9\u06f2\u06f0 \u0635\u0641\u062d\u0647 \u0622\u06af\u0647\u06cc \u0633\u0627\u062e\u062a\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f\u061b \u0646\u06cc\u0627\u0632\u06cc \u0628\u0647 \u0627\u0646\u062a\u062e\u0627\u0628 \u062a\u0635\u0648\u06cc\u0631 \u062c\u062f\u0627\u06af\u0627\u0646\u0647 \u0646\u06cc\u0633\u062a.").setPositiveButton("\u0633\u0627\u062e\u062a \u0648 \u0627\u0646\u062a\u0634\u0627\u0631", new PhotoPickerDialogListener(mainActivity, 1)).setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", null).show();
                    return;
                }
                new AlertDialog.Builder(mainActivity).setTitle("\u0627\u0646\u062a\u062e\u0627\u0628 \u062a\u0635\u0648\u06cc\u0631 \u0627\u0633\u062a\u0648\u0631\u06cc \u0634\u062e\u0635\u06cc").setMessage("\u06cc\u06a9 \u062a\u0635\u0648\u06cc\u0631 \u0639\u0645\u0648\u062f\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f. \u062a\u0635\u0648\u06cc\u0631 \u062f\u0631 \u0646\u0645\u0627\u06cc\u0634 \u06a9\u0627\u0645\u0644 \u06f9:\u06f1\u06f6 \u0648 \u062f\u0631 \u0646\u0648\u0627\u0631 \u0627\u0635\u0644\u06cc \u0628\u0627 \u0628\u0631\u0634 \u062f\u0627\u06cc\u0631\u0647\u200c\u0627\u06cc \u0627\u0633\u062a\u0627\u0646\u062f\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.").setPositiveButton("\u0627\u0646\u062a\u062e\u0627\u0628 \u062a\u0635\u0648\u06cc\u0631", new PhotoPickerDialogListener(mainActivity, 2)).setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", null).show();
                return;
        }
    }
}
