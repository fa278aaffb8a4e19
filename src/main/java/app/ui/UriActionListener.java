/*
 * Click listener that either opens or shares the Uri given at construction, through the activity,
 * as chosen by mode.
 */
package app.ui;

import android.net.Uri;
import android.view.View;

import ir.qazvinjobs.mobile.MainActivity;

public final class UriActionListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Uri uri;
    public final int mode;

    public UriActionListener(MainActivity activity, Uri uri, int mode) {
        this.activity = activity;
        this.uri = uri;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // Modes 0 and 2 open the Uri; mode 1 and every other value share it.
            case 0: activity.openUri(uri); break;
            case 1: activity.shareUri(uri); break;
            case 2: activity.openUri(uri); break;
            default: activity.shareUri(uri); break;
        }
    }
}
