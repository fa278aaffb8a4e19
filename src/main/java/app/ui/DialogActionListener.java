/*
 * Closes the dialog on a tap, then opens the job with actionId if it is positive, or otherwise
 * opens text as a URL.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import ir.qazvinjobs.mobile.MainActivity;

public final class DialogActionListener implements View.OnClickListener {
    public final StoryCardRenderer owner;
    public final AlertDialog dialog;
    public final int actionId;
    public final String text;

    public DialogActionListener(StoryCardRenderer owner, AlertDialog dialog, int actionId, String text) {
        this.owner = owner; this.dialog = dialog; this.actionId = actionId; this.text = text;
    }

    @Override public final void onClick(View view) {
        MainActivity activity = owner.activity;
        dialog.dismiss();
        // A zero or negative id goes to openUrl, so text is only used then.
        if (actionId > 0) activity.openJob(actionId, null); else activity.openUrl(text);
    }
}
