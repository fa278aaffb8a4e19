/*
 * Receives the Google Play services SMS Retriever broadcast, passes a successfully retrieved
 * message to the activity, then launches any consent intent carried with it. It takes the activity
 * in its constructor, so it can only be registered at runtime, not declared in the manifest.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import ir.qazvinjobs.mobile.MainActivity;

public final class SmsRetrieverReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public SmsRetrieverReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null || !"com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            return;
        }
        Status status = intent.getParcelableExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
        // Any status other than success does nothing.
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = intent.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
            if (message != null && !message.trim().isEmpty()) {
                activity.handleSmsMessage(message);
            }
            Intent consent = intent.getParcelableExtra("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
            // A consent intent with no activity to handle it is ignored so the receiver does not
            // crash.
            if (consent != null) try {
                activity.startActivityForResult(consent, 4602);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
