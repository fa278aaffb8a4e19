/*
 * Runs one of three deferred tasks, chosen by kind. It can apply a bump or promote action to an ad
 * in the activity, report a failed IntentSender launch to an androidx result object, or forward a
 * code and payload to a pending dispatcher. Because target and payload are cast according to kind,
 * each must match the kind it was built with.
 */
package app.ui;

import android.content.Intent;
import android.content.IntentSender;

import ir.qazvinjobs.mobile.MainActivity;

public final class TaskRunnable implements Runnable {
    // Selects which of the merged tasks run() performs.
    public final int kind;
    public final Object target;
    public final int code;
    public final Object payload;

    public TaskRunnable(Object target, int code, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object payload = this.payload;
        int code = this.code;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    MainActivity activity = (MainActivity) target;
                    String action = (String) payload;
                    activity.getClass();
                    // Any action other than exactly "bump", including null, is treated as
                    // "promote" and gets the matching message.
                    activity.applyAdAction(code, "bump".equals(action) ? "bump" : "promote",
                            "bump".equals(action)
                            ? "\u0622\u06af\u0647\u06cc \u0646\u0631\u062f\u0628\u0627\u0646 \u0634\u062f."
                            : "\u0622\u06af\u0647\u06cc \u0648\u06cc\u0698\u0647 \u0634\u062f.");
                    return;
                }
            case 1:
                {
                    androidx.activity.j_2 registry = (androidx.activity.j_2) target;
                    IntentSender.SendIntentException exception = (IntentSender.SendIntentException) payload;
                    // The call passes the request code, result code 0 (RESULT_CANCELED) and an
                    // Intent that carries the SendIntentException under the intent-sender
                    // contract's action and extra names.
                    registry.a(code, 0,
                            new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                            .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception));
                    return;
                }
            default:
                ((results.PendingDispatch) target).dispatcher.dispatch(code, payload);
                return;
        }
    }
}
