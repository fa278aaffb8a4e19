/*
 * Runnable that copies a profile JSON object into the activity's form inputs. Mode 0 fills fixed
 * preference fields through setFormFieldValue, mapping profile keys such as preferred_job_type to
 * form keys such as cooperation_type. Any other mode walks the profile's fields object and writes
 * each value into the matching EditText or Spinner found in formInputs.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileFormFiller implements Runnable {

    public final int mode;
    public final JSONObject profile;
    public final MainActivity activity;

    public ProfileFormFiller(int mode, MainActivity activity, JSONObject profile) {
        this.mode = mode;
        this.activity = activity;
        this.profile = profile;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                // Without a fields object, nothing is filled.
                JSONObject fields = profile.optJSONObject("fields");
                if (fields != null) {
                    Iterator<String> keys = fields.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = fields.opt(key);
                        // Inputs are registered under a dynamic: prefix, so field salary looks up
                        // dynamic:salary. Keys with no registered view skip the view step but
                        // still reach the array step below.
                        String fieldKey = "dynamic:" + key;
                        View view = activity.formInputs.get(fieldKey);
                        if (view instanceof EditText) {
                            EditText editText = (EditText) view;
                            String text = "";
                            // JSON null and null values clear the text rather than writing the
                            // string null.
                            if (value != null && value != JSONObject.NULL) {
                                text = String.valueOf(value);
                            }
                            editText.setText(text);
                        } else if (view instanceof Spinner) {
                            MainActivity.selectSpinnerValue((Spinner) view, MainActivity.jsonValueToString(value));
                        }
                        // Array values are also passed to setFieldSelections, whether or not a
                        // view matched the key.
                        if (value instanceof JSONArray) {
                            activity.setFieldSelections(fieldKey, (JSONArray) value);
                        }
                    }
                    return;
                }
                return;
            case 0:
                activity.setFormFieldValue("cooperation_type", profile.optString("preferred_job_type", ""));
                activity.setFormFieldValue("workplace_mode", profile.optString("preferred_workplace", ""));
                activity.setFormFieldValue("salary_range", profile.optString("preferred_salary", ""));
                activity.setFormFieldValue("experience_years", profile.optString("resume_level", ""));
                activity.setFormFieldValue("education_level", profile.optString("education_level", ""));
                String studyField = profile.optString("study_field", "");
                // study_field bypasses setFormFieldValue and is written trimmed straight into its
                // EditText. This happens only when the value is non-blank, so a blank value leaves
                // the existing text untouched.
                if (studyField != null && !studyField.trim().isEmpty()) {
                    View studyFieldView = activity.formInputs.get("dynamic:study_field");
                    if (studyFieldView instanceof EditText) {
                        ((EditText) studyFieldView).setText(studyField.trim());
                    }
                }
                activity.setFormFieldValue("availability", profile.optString("availability", ""));
                return;
        }
    }
}
