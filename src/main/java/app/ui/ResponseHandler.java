/*
 * Finishes a network request started elsewhere, in one of two modes fixed by the constructor. One
 * mode puts an assistant-written text into a description field, and the other confirms an
 * applicant status change. As in ActionClickListener, each mode's objects sit in shared generic
 * fields and are cast back in onResponse. Both modes re-enable the button first, so it recovers
 * whatever the outcome.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import ir.qazvinjobs.mobile.MainActivity;

import java.io.Serializable;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public final class ResponseHandler implements ResponseCallback {
    // 0: assistant text result, 1: application status update
    public final int mode;
    public final MainActivity activity;
    public final Button button;
    public final Object payload;
    /**
     * payload, values, spinner and labels hold the application, status array, spinner and label
     * array in mode 1, and the button label, task, prompt and description field in mode 0.
     */
    public final Serializable values;
    public final Object spinner;
    public final Object labels;

    public ResponseHandler(Button button, Spinner spinner, MainActivity activity, JSONObject application, String[] newStatuses, String[] labels) {
        mode = 1;
        this.activity = activity;
        this.button = button;
        payload = application;
        values = newStatuses;
        this.spinner = spinner;
        this.labels = labels;
    }

    public ResponseHandler(
            MainActivity activity,
            Button button,
            String buttonLabel,
            EditText description,
            String task,
            String prompt) {
        mode = 0;
        this.activity = activity;
        this.button = button;
        payload = buttonLabel;
        labels = description;
        values = task;
        spinner = prompt;
    }

    @Override
    public final void onResponse(int status, String responseBody, String errorMessage) {
        switch (mode) {
            case 0 -> {
                final String buttonLabel = (String) payload;
                final EditText description = (EditText) labels;
                final String task = (String) values;
                final String prompt = (String) spinner;
                button.setEnabled(true);
                button.setText(buttonLabel);
                // Any 2xx status counts as success.
                if (status >= 200 && status < 300) {
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        // optString gives an empty string for a missing key, and firstNonEmpty
                        // chooses between the text and result values.
                        String text = MainActivity.firstNonEmpty(json.optString("text", ""), json.optString("result", ""));
                        if (!text.isEmpty()) {
                            description.setText(text.trim());
                            // Puts the cursor after the inserted text.
                            description.setSelection(description.getText().length());
                            activity.showMessage("متن حرفه\u200cای توسط هوش مصنوعی آماده شد.");
                        } else {
                            activity.showFallbackDescription(description, task, prompt, "پیشنهاد حرفه\u200cای قابل ویرایش آماده شد.");
                        }
                    } catch (Exception exception) {
                        // An unparseable body falls back to a local suggestion with its own
                        // message, as does an empty result above.
                        activity.showFallbackDescription(description, task, prompt, "پاسخ آنلاین قابل خواندن نبود؛ پیشنهاد جایگزین آماده شد.");
                    }
                } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    activity.showMessage("نشست ورود منقضی شده است؛ دوباره وارد حساب شوید.");
                } else {
                    activity.showFallbackDescription(description, task, prompt, "ارتباط آنلاین برقرار نشد؛ پیشنهاد حرفه\u200cای جایگزین آماده شد.");
                }
            }
            case 1 -> {
                JSONObject application = (JSONObject) payload;
                String[] newStatuses = (String[]) values;
                Spinner statusSpinner = (Spinner) spinner;
                String[] labels = (String[]) this.labels;
                button.setEnabled(true);
                button.setText("ذخیره وضعیت جدید");
                if (status >= 200 && status < 300) {
                    try {
                        // Both the status key and its label are read by the spinner's position at
                        // response time and written into the in-memory application object.
                        application.put("status", newStatuses[statusSpinner.getSelectedItemPosition()]);
                        application.put("status_label", labels[statusSpinner.getSelectedItemPosition()]);
                    } catch (Exception ignored) {
                    }
                    // After a successful change, clears the dashboard and received-applications
                    // caches and the resume cache for this application id, e.g.
                    // applicant_resume_cache_42.
                    activity.prefs.edit().remove("dashboard_cache").remove("applications_received_cache").remove("applicant_resume_cache_" + application.optInt("id")).apply();
                    activity.showMessage("وضعیت کارجو بروزرسانی شد.");
                } else {
                    // Shows the error message when firstNonEmpty picks it, otherwise a generic
                    // failure text.
                    activity.showMessage(MainActivity.firstNonEmpty(errorMessage, "ذخیره وضعیت انجام نشد."));
                }
            }
        }
    }
}
