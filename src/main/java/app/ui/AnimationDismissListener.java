/*
 * Cleans up after a dialog closes by removing a pending runnable from the activity's main handler
 * and cancelling an animator. Both arrays are read only when the dialog is dismissed, so whatever
 * sits in slot 0 at that moment is what gets stopped.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;

import ir.qazvinjobs.mobile.MainActivity;

public final class AnimationDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final Runnable[] pendingCallbacks;
    public final ObjectAnimator[] animators;

    public AnimationDismissListener(MainActivity activity, Runnable[] pendingCallbacks, ObjectAnimator[] animators) {
        this.activity = activity;
        this.pendingCallbacks = pendingCallbacks;
        this.animators = animators;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.mainHandler.removeCallbacks(this.pendingCallbacks[0]);
        Animator animator = this.animators[0];
        // The animator slot is empty if no animation was ever started, so it is checked before
        // cancel.
        if (animator != null) {
            animator.cancel();
        }
    }
}
