/*
 * Reads a registration form when its submit button is clicked, checks the required fields and
 * sends a JSON registration request through the activity's API client. Text fields are trimmed,
 * the activity maps the city spinner position to an id, and extra text and spinner inputs given as
 * maps are copied into the payload under their map keys. Job seekers must have a profile photo
 * selected and the consent flag set, and their three visibility choices are mapped to fixed codes.
 * The submit button is disabled before posting, and the response goes to a
 * FormSubmitResponseHandler that gets the same button and activity.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class RegisterClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText firstNameInput;
    public final EditText lastNameInput;
    public final EditText emailInput;
    public final EditText addressInput;
    public final Spinner citySpinner;
    /**
     * Only index 0 of roles, consents and the visibility spinner arrays is read, so the caller can
     * change the role, consent or spinner after this listener is built, and the click sees the
     * current value.
     */
    public final String[] roles;
    public final boolean[] consents;
    public final String phone;
    public final String registrationToken;
    /**
     * Keys become payload field names, and onClick casts the values, so extraTextInputs must hold
     * EditText values and extraSpinnerInputs must hold Spinner values.
     */
    public final HashMap extraTextInputs;
    public final HashMap extraSpinnerInputs;
    public final Spinner[] phoneVisibilitySpinners;
    public final Spinner[] photoVisibilitySpinners;
    public final Spinner[] genderVisibilitySpinners;
    public final Button submitButton;

    public RegisterClickListener(
            MainActivity activity,
            EditText firstNameInput,
            EditText lastNameInput,
            EditText emailInput,
            EditText addressInput,
            Spinner citySpinner,
            String[] roles,
            boolean[] consents,
            String phoneText,
            String registrationToken,
            HashMap extraTextInputs,
            HashMap extraSpinnerInputs,
            Spinner[] phoneVisibilitySpinners,
            Spinner[] photoVisibilitySpinners,
            Spinner[] genderVisibilitySpinners,
            Button submitButton) {

        this.activity = activity;
        this.firstNameInput = firstNameInput;
        this.lastNameInput = lastNameInput;
        this.emailInput = emailInput;
        this.addressInput = addressInput;
        this.citySpinner = citySpinner;
        this.roles = roles;
        this.consents = consents;
        this.phone = phoneText;
        this.registrationToken = registrationToken;
        this.extraTextInputs = extraTextInputs;
        this.extraSpinnerInputs = extraSpinnerInputs;
        this.phoneVisibilitySpinners = phoneVisibilitySpinners;
        this.photoVisibilitySpinners = photoVisibilitySpinners;
        this.genderVisibilitySpinners = genderVisibilitySpinners;
        this.submitButton = submitButton;


    }

    @Override
    public final void onClick(View v) {
        // محاسبه مقادیر
        String first_name = firstNameInput.getText().toString().trim();
        String last_name = lastNameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();

        // اعتبارسنجی
        if (first_name.isEmpty() || last_name.isEmpty() || email.isEmpty() || address.isEmpty() ||
                activity.cityIdAt(citySpinner.getSelectedItemPosition()) == 0) {
            activity.showMessage("فیلدهای ستاره‌دار را تکمیل کنید.");
            return;
        }

        // Only job seekers need a photo, and it counts as chosen only if the activity's
        // selectedImages map has the "profile_photo" key.
        if ("job_seeker".equals(roles[0]) && !activity.selectedImages.containsKey("profile_photo")) {
            activity.showMessage("برای ثبت‌نام کارجو یک عکس واضح از چهره انتخاب کنید.");
            return;
        }

        if ("job_seeker".equals(roles[0]) && !consents[0]) {
            activity.showMessage("برای ساخت عکس حرفه‌ای، رضایت ارسال عکس به سرویس هوش مصنوعی را تأیید کنید.");
            return;
        }

        // ساخت payload
        JSONObject payload = new JSONObject();
        try {
            payload.put("phone", phone);
            payload.put("registration_token", registrationToken);
            payload.put("role", roles[0]);
            payload.put("first_name", first_name);
            payload.put("last_name", last_name);
            payload.put("email", email);
            // cityIdAt is called again with the current selection, which is the same value that
            // passed the check above.
            payload.put("city_term_id", activity.cityIdAt(citySpinner.getSelectedItemPosition()));
            payload.put("address", address);

            // فیلدهای اضافی
            Iterator textKeys = extraTextInputs.keySet().iterator();
            // HashMap iteration order is unspecified, but each key becomes its own field, so the
            // order does not matter. A key equal to a core field name such as "email" overwrites
            // that field.
            while (textKeys.hasNext()) {
                String textKey = (String) textKeys.next();
                EditText editText = (EditText) extraTextInputs.get(textKey);
                payload.put(textKey, editText.getText().toString().trim());
            }

            Iterator spinnerKeys = extraSpinnerInputs.keySet().iterator();
            while (spinnerKeys.hasNext()) {
                String spinnerKey = (String) spinnerKeys.next();
                Spinner spinner = (Spinner) extraSpinnerInputs.get(spinnerKey);
                // String.valueOf turns a null selection into the text "null" instead of throwing.
                payload.put(spinnerKey, String.valueOf(spinner.getSelectedItem()));
            }

            // مخفی‌سازی اطلاعات برای کارجویان
            if ("job_seeker".equals(roles[0])) {
                // Phone Visibility
                String phone_vis = phoneVisibilitySpinners[0] == null ? "" : String.valueOf(phoneVisibilitySpinners[0].getSelectedItem());
                payload.put("phone_visibility",
                        phone_vis.contains("عمومی") ? "public" :
                                phone_vis.contains("کارفرما") ? "employers" : "approved"
                );

                // Photo Visibility
                String photo_vis = photoVisibilitySpinners[0] == null ? "" : String.valueOf(photoVisibilitySpinners[0].getSelectedItem());
                payload.put("photo_visibility",
                        photo_vis.contains("عکس حرفه‌ای") ? "profile" : "faceless"
                );

                // Gender Visibility
                String gender_vis = genderVisibilitySpinners[0] == null ? "" : String.valueOf(genderVisibilitySpinners[0].getSelectedItem());
                payload.put("gender_visibility",
                        gender_vis.contains("عمومی") ? "public" :
                                gender_vis.contains("کارفرما") ? "employers" : "hidden"
                );
            }

            // اطلاعات دستگاه
            payload.put("device_id", activity.api.getDeviceId());
            // The device name is the manufacturer and the model joined by one space.
            payload.put("device_name", Build.MANUFACTURER + " " + Build.MODEL);
            payload.put("app_version", "10.9.6");
        } catch (Exception exception) {
            // ignore
        }

        // غیرفعال کردن دکمه
        submitButton.setEnabled(false);
        submitButton.setText("در حال ثبت‌نام...");

        // ارسال درخواست
        activity.api.post("auth/register", payload,
                new FormSubmitResponseHandler(1, submitButton, activity)
        );
    }
}
