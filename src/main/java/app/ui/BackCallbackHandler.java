/*
 * Routes a back invocation by mode: mode 0 casts target to MainActivity and calls handleBack, and
 * any other mode casts target to androidx.activity.q_2 and calls its a method; a target of the
 * wrong type throws ClassCastException.
 */
package app.ui;

import android.window.OnBackInvokedCallback;

import ir.qazvinjobs.mobile.MainActivity;

public final class BackCallbackHandler implements OnBackInvokedCallback {
    public final int mode;
    public final Object target;

    public BackCallbackHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public final void onBackInvoked() {
        switch (mode) {
            case 0:
                ((MainActivity) target).handleBack();
                break;
            default:
                ((androidx.activity.q_2) target).a();
                break;
        }
    }
}
