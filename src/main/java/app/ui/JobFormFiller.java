/*
 * Receives the reply to a form-suggestion request and restores the button. It then copies the
 * suggested title, description, requirements and benefits into whichever of the four fields are
 * still blank. A success status with no "fields" object shows the server's message or a default, a
 * non-2xx status shows the error message, and unparsable JSON shows a read-failure notice.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

public final class JobFormFiller implements ResponseCallback {
	public final MainActivity activity;
	public final Button button;
	public final String buttonText;
	public final EditText titleField;
	public final EditText descriptionField;
	public final EditText requirementsField;
	public final EditText benefitsField;

	public JobFormFiller(MainActivity activity, Button button, String buttonText, EditText titleField, EditText descriptionField, EditText requirementsField, EditText benefitsField) {
		this.activity = activity;
		this.button = button;
		this.buttonText = buttonText;
		this.titleField = titleField;
		this.descriptionField = descriptionField;
		this.requirementsField = requirementsField;
		this.benefitsField = benefitsField;
	}

	@Override
	public void onResponse(int statusCode, String body, String errorMessage) {
		// Starts at 1 on the assumption that the title gets filled; the title branch resets it to
		// 0 when it does not, and each later fill adds one.
		int filledCount = 1;
		// The button is restored before the status check, so it comes back after success, failure
		// and parse errors alike.
		button.setEnabled(true);
		button.setText(buttonText);
		if (statusCode >= 200 && statusCode < 300) {
			try {
				JSONObject json = new JSONObject(body);
				JSONObject fields = json.optJSONObject("fields");
				if (fields == null) {
					activity.showMessage(json.optString("message", "پیشنهادی دریافت نشد."));
					return;
				}
				// only empty fields are filled with the suggestions
				if (titleField.getText().toString().trim().isEmpty() && !fields.optString("title", "").trim().isEmpty()) {
					titleField.setText(fields.optString("title"));
				} else filledCount = 0;
				if (descriptionField.getText().toString().trim().isEmpty() && !fields.optString("description", "").trim().isEmpty()) {
					descriptionField.setText(fields.optString("description"));
					filledCount = filledCount + 1;
				}
				if (requirementsField.getText().toString().trim().isEmpty() && !fields.optString("requirements", "").trim().isEmpty()) {
					requirementsField.setText(fields.optString("requirements"));
					filledCount = filledCount + 1;
				}
				if (benefitsField.getText().toString().trim().isEmpty() && !fields.optString("benefits", "").trim().isEmpty()) {
					benefitsField.setText(fields.optString("benefits"));
					filledCount = filledCount + 1;
				}
				// Example: if the title is already typed and the description and benefits get
				// filled, the count is 0 + 1 + 1 = 2; if nothing is filled, it is 0 and the
				// all-filled notice shows.
				activity.showMessage(filledCount > 0 ? "هوش مصنوعی " + filledCount + " بخش خالی را تکمیل کرد." : "همه بخش\u200cهای قابل تکمیل از قبل پر هستند.");
			} catch (Exception ex) {
				activity.showMessage("پاسخ تکمیل هوشمند قابل خواندن نیست.");
			}
		} else {
			activity.showMessage(errorMessage);
		}
	}
}
