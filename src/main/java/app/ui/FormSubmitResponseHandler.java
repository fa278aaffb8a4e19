/*
 * Serves as the response callback for two forms chosen by mode. Mode 0 handles saving the profile
 * and any other value handles sign-up. Both paths first re-enable the button and reset its label
 * whatever the outcome. On failure they show the error text; on success the profile path updates
 * caches and navigates, and the sign-up path logs the user in.
 */
package app.ui;

import android.widget.Button;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

public final class FormSubmitResponseHandler implements ResponseCallback {

    public final int mode;
    public final MainActivity activity;
    public final Button button;

    public FormSubmitResponseHandler(int mode, Button button, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onResponse(int code, String body, String error) {
        switch (mode) {
            case 0: {
                button.setEnabled(true);
                button.setText("ذخیره تغییرات پروفایل");
                if (code >= 200 && code < 300) {
                    // The fresh profile replaces me_cache, and dashboard_cache is dropped so no
                    // dashboard built from the old profile is reused.
                    activity.prefs.edit().putString("me_cache", body).remove("dashboard_cache").apply();
                    activity.showToast("پروفایل با موفقیت بروزرسانی شد.");
                    if ("job_seeker".equals(activity.role)) {
                        // A job seeker whose response yields a resume request gets AI resume
                        // generation. Otherwise the profile is re-fetched from "me", but only
                        // while logged in and only when canRefreshProfile allows it.
                        if (MainActivity.parseResumeRequest(body) != null) {
                            activity.generateAiResume(0, null, new BillingCallbackHandler(activity));
                        } else if (activity.session.isLoggedIn() && "job_seeker".equals(activity.role) && activity.canRefreshProfile()) {
                            activity.api.get("me", new ApiResponseHandler(activity, 4));
                        }
                    }
                    // Screen 3 follows any successful save, including ones that started extra
                    // requests above.
                    activity.showScreen(3);
                } else {
                    activity.showToast(error);
                }
                break;
            }
            default: {
                button.setEnabled(true);
                button.setText("ثبت‌نام و ورود");
                if (code >= 200 && code < 300) {
                    try {
                        // A 2xx reply whose body is not valid JSON counts as a completed sign-up
                        // without a login, and the catch reports exactly that.
                        activity.onLoginSuccess(new JSONObject(body));
                    } catch (Exception e) {
                        activity.showToast("ثبت‌نام انجام شد؛ پاسخ ورود نامعتبر بود.");
                    }
                } else {
                    activity.showToast(error);
                }
                break;
            }
        }
    }
}
