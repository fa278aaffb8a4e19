/*
 * Click listener that asks the activity to pick a file for targetView, with a MIME type and
 * request code fixed by kind.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

public final class FilePickerListener implements View.OnClickListener {
    public final MainActivity activity;
    public final TextView targetView;
    public final int kind;

    public FilePickerListener(MainActivity activity, TextView targetView, int kind) {
        this.activity = activity;
        this.targetView = targetView;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Kinds 0 and 3 ask for PDFs with codes 3 and 5; kinds 1, 2 and 4 ask for images with
            // 4, 8 and 2; any other kind asks for images with 7.
            case 0: activity.pickFile("application/pdf", 3, targetView); return;
            case 1: activity.pickFile("image/*", 4, targetView); return;
            case 2: activity.pickFile("image/*", 8, targetView); return;
            case 3: activity.pickFile("application/pdf", 5, targetView); return;
            case 4: activity.pickFile("image/*", 2, targetView); return;
            default: activity.pickFile("image/*", 7, targetView); return;
        }
    }
}
