package app.ui;

import android.widget.Button;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

/**
 * Reply of POST auth/otp/verify. Only mode 0 exists: the code dialog's verify button.
 */
public final class OtpVerifyCallback implements ResponseCallback {
    public final MainActivity activity;
    public final Button button;
    public final String phone;

    public OtpVerifyCallback(MainActivity activity, Button button, String phone, int mode) {
        this.activity = activity;
        this.button = button;
        this.phone = phone;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        // The caller does not pass the old label, so the dialog's verify label is set again here.
        this.button.setEnabled(true);
        this.button.setText("تأیید و ورود");
        if (status < 200 || status >= 300) {
            // The dialog stays open, so the user can correct the code and retry.
            this.activity.showMessage(MainActivity.firstNonEmpty(error, "کد تأیید درست نیست یا منقضی شده است."));
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception exception) {
            this.activity.showMessage("پاسخ سرور قابل خواندن نبود.");
            return;
        }
        // continueAuth decides between signing in and registration.
        this.activity.continueAuth("phone", this.phone, json);
    }
}
