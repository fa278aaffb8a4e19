/*
 * Handles button clicks for three dialog flows, chosen by mode. Mode 0 steps through stories, mode
 * 1 checks and submits a 4-digit OTP code, and any other mode closes the dialog and continues
 * email sign-in. The input, target and extra fields are untyped and are cast differently in each
 * branch, so the objects passed in must match the mode.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

public final class DialogClickListener2 implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object input;
    public final Object target;
    public final Object extra;

    /**
     * This shortcut constructor fixes mode 2, which falls to the default email branch.
     */
    public DialogClickListener2(MainActivity activity, AlertDialog target, String input, JSONObject extra) {
        this.mode = 2;
        this.activity = activity;
        this.target = target;
        this.input = input;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                {
                    // The counter is a one-element array, so the index survives between clicks.
                    // Starting from 0 with three stories, clicks raise it to 1, then 2, and the
                    // third click reaches 3, which equals the story count, so the dialog is
                    // dismissed.
                    int[] counter = (int[]) input;
                    Dialog dialog = (AlertDialog) target;
                    StoryCardRenderer renderer = (StoryCardRenderer) extra;
                    if (++counter[0] >= activity.stories.length()) {
                        dialog.dismiss();
                    } else {
                        renderer.run();
                    }
                    return;
                }
            case 1:
                {
                    EditText text = (EditText) input;
                    String phone = (String) target;
                    Button button = (Button) extra;
                    // After normalizeDigits runs, every character outside 0-9 is removed, so
                    // "12-34" becomes "1234". Any result not exactly four characters long stops
                    // here with a message and sends nothing.
                    String code = MainActivity.normalizeDigits(text.getText().toString()).replaceAll("[^0-9]", "");
                    if (code.length() != 4) {
                        activity.showMessage("\u06a9\u062f \u06f4 \u0631\u0642\u0645\u06cc \u0631\u0627 \u06a9\u0627\u0645\u0644 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f.");
                    } else {
                        JSONObject body = new JSONObject();
                        try {
                            body.put("phone", phone);
                            body.put("code", code);
                            body.put("device_id", activity.api.getDeviceId());
                            body.put("device_name", Build.MANUFACTURER + " " + Build.MODEL);
                            body.put("app_version", "10.9.6");
                        } catch (Exception exception) {}
                        // The button is disabled and relabelled before posting, so a second tap
                        // cannot send the code again while the request is in flight.
                        button.setEnabled(false);
                        button.setText("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0631\u0631\u0633\u06cc...");
                        activity.api.post("auth/otp/verify", body, new OtpVerifyCallback(activity, button, phone, 0));
                    }
                    return;
                }
            default:
                {
                    Dialog dialog = (AlertDialog) target;
                    String value = (String) input;
                    JSONObject data = (JSONObject) extra;
                    activity.getClass();
                    // The dialog is dismissed before continueAuth runs. continueAuth receives
                    // "email" as the method, along with the entered value and the extra JSON.
                    dialog.dismiss();
                    activity.continueAuth("email", value, data);
                    return;
                }
        }
    }

    /**
     * The argument order here is input, then target; the four-argument constructor takes target
     * before input.
     */
    public DialogClickListener2(MainActivity activity, Object input, Object target, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.input = input;
        this.target = target;
        this.extra = extra;
    }
}
