/*
 * Sends the job-ad form's current contents to the AI assistant endpoint to get suggested field
 * text. It first checks the site's init config for the AI text flag and returns with a toast when
 * the flag is off. Otherwise it builds a JSON body from the spinners, inputs, dynamic fields and
 * detail texts, and disables the submit button under a progress label. It then posts the body, and
 * JobFormFiller receives the button, its previous label and the four text inputs for the reply.
 * Any exception while building the request ends in a single failure toast.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

public final class AiSuggestClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText titleInput;
    public final EditText descriptionInput;
    public final EditText conditionsInput;
    public final EditText benefitsInput;
    public final Spinner categorySpinner;
    public final Spinner citySpinner;
    public final Button submitButton;

    public AiSuggestClickListener(MainActivity activity, EditText titleInput, EditText descriptionInput, EditText conditionsInput, EditText benefitsInput, Spinner categorySpinner, Spinner citySpinner, Button submitButton) {
        this.activity = activity;
        this.titleInput = titleInput;
        this.descriptionInput = descriptionInput;
        this.conditionsInput = conditionsInput;
        this.benefitsInput = benefitsInput;
        this.categorySpinner = categorySpinner;
        this.citySpinner = citySpinner;
        this.submitButton = submitButton;
    }

    @Override
    public final void onClick(View view) {
        
        // AI text is off unless initData.ai.text_enabled is true. A missing config or flag
        // counts as disabled.
        if (activity.initData == null || activity.initData.optJSONObject("ai") == null || !activity.initData.optJSONObject("ai").optBoolean("text_enabled", false)) {
            activity.showToast("اتصال متنی هوش مصنوعی در سایت فعال نیست.");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            // The category key is looked up by spinner position. That position can be -1 when
            // nothing is selected, and the activity decides the result.
            String categoryKey = activity.categoryKeyAt(categorySpinner.getSelectedItemPosition());
            // A missing selection yields an empty label instead of the text "null" that
            // String.valueOf would give.
            String categoryLabel = categorySpinner.getSelectedItem() == null ? "" : String.valueOf(categorySpinner.getSelectedItem()).trim();
            String city = citySpinner.getSelectedItem() == null ? "" : String.valueOf(citySpinner.getSelectedItem()).trim();
            body.put("role", activity.role);
            body.put("category_key", categoryKey);
            body.put("category", categoryLabel);
            body.put("title", titleInput.getText().toString().trim());
            // Job type, workplace and salary come from dynamic form fields looked up by their
            // keys.
            body.put("job_type", activity.fieldValue("dynamic:cooperation_type"));
            body.put("workplace", activity.fieldValue("dynamic:workplace_mode"));
            body.put("salary", activity.fieldValue("dynamic:salary_range"));
            // The summary joins both buildDetailsText variants, the city and the current free-text
            // fields, one per line. Only the outer ends are trimmed.
            String summary = activity.buildDetailsText(false) + "\n" + activity.buildDetailsText(true) + "\nشهر: " + city + "\nشرح فعلی: " + descriptionInput.getText().toString().trim() + "\nشرایط تکمیلی فعلی: " + conditionsInput.getText().toString().trim() + "\nمزایای تکمیلی فعلی: " + benefitsInput.getText().toString().trim();
            // Only the outer ends are trimmed, so an empty description still leaves its labelled
            // line inside the summary.
            body.put("summary", summary.trim());
            // The button is disabled only after the whole body is built. A JSONException from any
            // put above reaches the catch before the button is touched.
            submitButton.setEnabled(false);
            // The label is read before it is replaced, so JobFormFiller receives the original text
            // rather than the progress text.
            String oldLabel = submitButton.getText().toString();
            submitButton.setText("در حال تکمیل...");
            
            activity.api.post("assistant/suggest-ad-fields", body, new JobFormFiller(activity, submitButton, oldLabel, titleInput, descriptionInput, conditionsInput, benefitsInput));
        } catch (Exception e) {
            activity.showToast("آماده‌سازی تکمیل هوشمند ناموفق بود.");
        }
    }
}
