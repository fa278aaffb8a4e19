package app.ui;

import android.view.View;

import ir.qazvinjobs.mobile.MainActivity;

/**
 * Click listener whose click has no effect.
 */
public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        int marker = MainActivity.initMarker;
    }
}
