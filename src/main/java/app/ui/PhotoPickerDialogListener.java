/*
 * Dialog button handler whose mode selects the action: mode 0 publishes a personal story, mode 1
 * publishes an ad story with argument 0, and any other mode opens a file picker for images with 6
 * and null as its other arguments.
 */
package app.ui;

import android.content.DialogInterface;

import ir.qazvinjobs.mobile.MainActivity;

public final class PhotoPickerDialogListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final MainActivity activity;

    public PhotoPickerDialogListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The pressed button index which is ignored; only mode decides what happens.
        switch (mode) {
            case 0:
                activity.publishPersonalStory();
                return;
            case 1:
                activity.publishAdStory(0);
                return;
            default:
                activity.pickFile("image/*", 6, null);
                return;
        }
    }
}
