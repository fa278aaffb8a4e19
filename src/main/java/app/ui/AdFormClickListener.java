/*
 * Handles clicks for four uses, selected by action: a search button, an AI resume prompt, a
 * details toggle, and an ad submit form that is the default case. Each case casts host and extra
 * to the concrete types that case expects, so a listener built with a mismatched pair throws
 * ClassCastException when clicked. The submit path reads form state held on MainActivity and
 * checks it rule by rule, stopping at the first failure with a message. If every check passes it
 * builds a JSON payload, disables the button, and sends either a PUT or a POST through the
 * activity's api.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

// One listener class for several buttons; "action" selects which click is handled.
public final class AdFormClickListener implements View.OnClickListener {
    /**
     * Second object, cast per action: an EditText for search, an AlertDialog for the resume
     * prompt, and a Button for the toggle and the submit cases.
     */
    public final KeyEvent.Callback extra;
    /**
     * A MainActivity for action 0, action 1 and the default case, and a MarginLinearLayout for
     * action 2.
     */
    public final KeyEvent.Callback host;
    /**
     * Selects the case: 0 is search, 1 is the resume prompt, 2 is the details toggle, and any
     * other value is submit.
     */
    public final int action;

    public AdFormClickListener(KeyEvent.Callback host, KeyEvent.Callback extra, int action) {
        this.action = action;
        this.host = host;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                MainActivity searchActivity = (MainActivity) host;
                EditText searchInput = (EditText) extra;
                String query = searchInput.getText().toString().trim();
                // Paging is reset to page 1 with no known total before the list reloads, so the
                // search results start from the first page.
                searchActivity.currentPage = 1;
                searchActivity.totalPages = 0;
                searchActivity.reloadList();
                // The query is trimmed before use. It runs through ActionRunnable2 80 ms later on
                // the activity's main handler, after reloadList has already been called.
                searchActivity.mainHandler.postDelayed(new ActionRunnable2(searchActivity, query, 2), 80L);
                return;
            case 1:
                MainActivity resumeActivity = (MainActivity) host;
                AlertDialog promptDialog = (AlertDialog) extra;
                // The prompt is dismissed before the progress dialog appears, so the two dialogs
                // are never on screen together.
                promptDialog.dismiss();
                // The true and false flags make the dialog indeterminate and not cancelable, so
                // the user cannot close it with Back.
                ProgressDialog progressDialog = ProgressDialog.show(resumeActivity, "",
                        "\u062f\u0631 \u062d\u0627\u0644 \u0633\u0627\u062e\u062a \u0631\u0632\u0648\u0645\u0647 \u06cc\u06a9\u200c\u0635\u0641\u062d\u0647\u200c\u0627\u06cc \u0628\u0627 \u0647\u0648\u0634 \u0645\u0635\u0646\u0648\u0639\u06cc...",
                        true, false);
                // The progress dialog is passed only into UploadCompleteCallback. Nothing else
                // here closes it.
                resumeActivity.generateAiResume(0, null, new UploadCompleteCallback(resumeActivity, progressDialog, 1));
                return;
            case 2:
                MarginLinearLayout detailsLayout = (MarginLinearLayout) host;
                Button toggleButton = (Button) extra;
                // Each tap flips the panel, and the button label follows the new state.
                boolean expand = detailsLayout.getVisibility() != View.VISIBLE;
                // GONE rather than INVISIBLE, so the collapsed panel takes no layout space.
                detailsLayout.setVisibility(expand ? View.VISIBLE : View.GONE);
                toggleButton.setText(expand
                        ? "\u0628\u0633\u062a\u0646 \u062a\u0648\u0636\u06cc\u062d\u0627\u062a \u062a\u06a9\u0645\u06cc\u0644\u06cc"
                        : "\u062a\u0648\u0636\u06cc\u062d\u0627\u062a \u062a\u06a9\u0645\u06cc\u0644\u06cc (\u0627\u062e\u062a\u06cc\u0627\u0631\u06cc)");
                return;
            default:
                MainActivity formActivity = (MainActivity) host;
                Button submitButton = (Button) extra;
                // A raw map from form key to a JSONObject field definition. The dynamic-field
                // loops below read its "required" and "label" values.
                LinkedHashMap fieldDefinitions = formActivity.fieldDefinitions;
                LinkedHashMap<String, View> formInputs = formActivity.formInputs;
                JSONObject payload = new JSONObject();
                JSONObject dynamicFields = new JSONObject();
                // Any exception in building the payload lands in the catch below. Examples are a
                // JSONException from put, or a missing or non-Spinner category or city input. The
                // user then sees one generic message and nothing is sent.
                try {
                    String title = formActivity.fieldValue("title");
                    String content = formActivity.fieldValue("content");
                    String address = formActivity.fieldValue("address");
                    // The category and the city are looked up from each spinner's selected
                    // position through the activity's own lookup methods.
                    String categoryKey = formActivity.categoryKeyAt(((Spinner) formInputs.get("category_key")).getSelectedItemPosition());
                    int cityId = formActivity.cityIdAt(((Spinner) formInputs.get("city_term_id")).getSelectedItemPosition());
                    // Validation runs in a fixed order: category, then title, content and city,
                    // then company name, schedule mode, schedule details, contact methods, and
                    // dynamic fields. Each failure shows one message and returns, leaving the
                    // button enabled and sending nothing.
                    if (categoryKey.isEmpty()) {
                        formActivity.showMessage("\u06cc\u06a9 \u06af\u0631\u0648\u0647 \u0634\u063a\u0644\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.");
                        return;
                    }
                    // A city id of 0 counts as no city selected.
                    if (title.isEmpty() || content.isEmpty() || cityId == 0) {
                        formActivity.showMessage("\u0639\u0646\u0648\u0627\u0646\u060c \u0634\u0631\u062d \u06a9\u0648\u062a\u0627\u0647\u060c \u06af\u0631\u0648\u0647 \u0634\u063a\u0644\u06cc \u0648 \u0634\u0647\u0631 \u0627\u0644\u0632\u0627\u0645\u06cc \u0627\u0633\u062a.");
                        return;
                    }
                    // Only the employer role must supply a company name.
                    if ("employer".equals(formActivity.role) && formActivity.fieldValue("company_name").isEmpty()) {
                        formActivity.showMessage("\u0646\u0627\u0645 \u0634\u0631\u06a9\u062a / \u0645\u062c\u0645\u0648\u0639\u0647 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f.");
                        return;
                    }
                    String scheduleMode = formActivity.fieldValue("schedule_mode");
                    if (scheduleMode.isEmpty()) {
                        formActivity.showMessage("\u0627\u0644\u06af\u0648\u06cc \u0631\u0648\u0632 \u0648 \u0633\u0627\u0639\u062a \u06a9\u0627\u0631\u06cc \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.");
                        return;
                    }
                    JSONArray workDays = formActivity.selectedValues("work_days");
                    JSONArray preferredShifts = formActivity.selectedValues("preferred_shift");
                    // The times go through normalizeTime before the emptiness checks below, so a
                    // value that normalizes to empty counts as missing.
                    String workStart = MainActivity.normalizeTime(formActivity.fieldValue("work_start"));
                    String workEnd = MainActivity.normalizeTime(formActivity.fieldValue("work_end"));
                    String scheduleNote = formActivity.fieldValue("schedule_note");
                    // isScheduleFieldRequired decides, for each schedule mode, which of days,
                    // start, end and shifts must be filled. For missing days, the message depends
                    // on whether the mode equals one particular mode string.
                    if (formActivity.isScheduleFieldRequired(scheduleMode, "work_days") && workDays.length() == 0) {
                        formActivity.showMessage(scheduleMode.equals("\u0634\u0646\u0627\u0648\u0631")
                                ? "\u0631\u0648\u0632\u0647\u0627\u06cc \u0642\u0627\u0628\u0644 \u0647\u0645\u06a9\u0627\u0631\u06cc \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f."
                                : "\u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0627\u0644\u06af\u0648\u06cc \u06a9\u0627\u0631\u06cc\u060c \u0631\u0648\u0632\u0647\u0627\u06cc \u0647\u0645\u06a9\u0627\u0631\u06cc \u0631\u0627 \u0645\u0634\u062e\u0635 \u06a9\u0646\u06cc\u062f.");
                        return;
                    }
                    if (formActivity.isScheduleFieldRequired(scheduleMode, "work_start") && workStart.isEmpty()) {
                        formActivity.showMessage("\u0633\u0627\u0639\u062a \u0634\u0631\u0648\u0639 \u0631\u0627 \u0627\u0632 \u06a9\u0627\u062f\u0631 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.");
                        return;
                    }
                    if (formActivity.isScheduleFieldRequired(scheduleMode, "work_end") && workEnd.isEmpty()) {
                        formActivity.showMessage("\u0633\u0627\u0639\u062a \u067e\u0627\u06cc\u0627\u0646 \u0631\u0627 \u0627\u0632 \u06a9\u0627\u062f\u0631 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.");
                        return;
                    }
                    if (formActivity.isScheduleFieldRequired(scheduleMode, "preferred_shift") && preferredShifts.length() == 0) {
                        formActivity.showMessage("\u062d\u062f\u0627\u0642\u0644 \u06cc\u06a9 \u0634\u06cc\u0641\u062a \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.");
                        return;
                    }
                    // At least one contact method is required for every role.
                    JSONArray contactMethods = formActivity.selectedValues("contact_methods");
                    if (contactMethods.length() == 0) {
                        formActivity.showMessage("\u062d\u062f\u0627\u0642\u0644 \u06cc\u06a9 \u0631\u0648\u0634 \u0627\u0631\u062a\u0628\u0627\u0637 \u0645\u0639\u062a\u0628\u0631 \u0644\u0627\u0632\u0645 \u0627\u0633\u062a.");
                        return;
                    }
                    payload.put("title", title);
                    payload.put("content", content);
                    payload.put("category_key", categoryKey);
                    payload.put("city_term_id", cityId);
                    payload.put("address", address);
                    if ("employer".equals(formActivity.role)) {
                        payload.put("company_name", formActivity.fieldValue("company_name"));
                    }
                    payload.put("requirements", formActivity.fieldValue("requirements"));
                    payload.put("benefits", formActivity.fieldValue("benefits"));
                    payload.put("schedule_mode", scheduleMode);
                    // Start and end times are kept only for one particular mode value. Work days
                    // are kept for that mode and one other, and shifts for a third. Any other
                    // combination sends empty strings or empty arrays. For example, days ticked
                    // under a mode matching neither of the first two strings are sent as [].
                    payload.put("work_start", scheduleMode.equals("\u062b\u0627\u0628\u062a") ? workStart : "");
                    payload.put("work_end", scheduleMode.equals("\u062b\u0627\u0628\u062a") ? workEnd : "");
                    payload.put("work_days", (scheduleMode.equals("\u062b\u0627\u0628\u062a") || scheduleMode.equals("\u0634\u0646\u0627\u0648\u0631")) ? workDays : new JSONArray());
                    payload.put("preferred_shift", scheduleMode.equals("\u0634\u06cc\u0641\u062a\u06cc") ? preferredShifts : new JSONArray());
                    payload.put("schedule_note", scheduleNote);
                    payload.put("contact_methods", contactMethods);
                    payload.put("contact_landline", formActivity.fieldValue("contact_landline"));
                    payload.put("contact_landline_extension", formActivity.fieldValue("contact_landline_extension"));
                    payload.put("contact_instructions", formActivity.fieldValue("contact_instructions"));
                    // The publication model is always sent as "normal".
                    payload.put("publication_model", "normal");
                    int imageId = formActivity.uploadedImageId;
                    // The image id is included only when positive, so a value of 0 means no
                    // uploaded image and the key is left out.
                    if (imageId > 0) {
                        payload.put("image_id", imageId);
                    }
                    // Only the job_seeker role sends the three visibility settings, each mapped
                    // from the chosen label by substring match.
                    if ("job_seeker".equals(formActivity.role)) {
                        String phoneVisibility = "approved";
                        String phoneChoice = formActivity.fieldValue("phone_visibility");
                        // The public match is checked first, so a choice containing both
                        // substrings maps to "public". A choice containing neither stays at
                        // "approved".
                        if (phoneChoice != null && phoneChoice.contains("\u0639\u0645\u0648\u0645\u06cc")) {
                            phoneVisibility = "public";
                        } else if (phoneChoice != null && phoneChoice.contains("\u06a9\u0627\u0631\u0641\u0631\u0645\u0627")) {
                            phoneVisibility = "employers";
                        }
                        payload.put("phone_visibility", phoneVisibility);
                        String photoVisibility = "faceless";
                        String photoChoice = formActivity.fieldValue("photo_visibility");
                        // Any choice without the matching substring, including null, stays at
                        // "faceless".
                        if (photoChoice != null && photoChoice.contains("\u0639\u06a9\u0633 \u062d\u0631\u0641\u0647\u200c\u0627\u06cc")) {
                            photoVisibility = "profile";
                        }
                        payload.put("photo_visibility", photoVisibility);
                        String genderVisibility = "employers";
                        String genderChoice = formActivity.fieldValue("gender_visibility");
                        // Gender starts at "employers". It becomes "public" on the first substring
                        // and "hidden" if neither substring matches. A null choice also maps to
                        // "hidden".
                        if (genderChoice != null) {
                            if (genderChoice.contains("\u0639\u0645\u0648\u0645\u06cc")) {
                                genderVisibility = "public";
                            } else if (!genderChoice.contains("\u06a9\u0627\u0631\u0641\u0631\u0645\u0627")) {
                                genderVisibility = "hidden";
                            }
                        } else {
                            genderVisibility = "hidden";
                        }
                        payload.put("gender_visibility", genderVisibility);
                    }
                    // Text inputs keyed with the "dynamic:" prefix (8 characters) go under
                    // "fields" by their bare name, so "dynamic:salary" becomes "salary". A field
                    // without a definition counts as optional. An empty optional value is left
                    // out, while an empty required value stops submission with its label.
                    for (String key : formInputs.keySet()) {
                        if (key.startsWith("dynamic:")) {
                            String fieldName = key.substring(8);
                            String value = formActivity.fieldValue(key);
                            JSONObject definition = (JSONObject) fieldDefinitions.get(key);
                            if (definition == null || !definition.optBoolean("required", false) || !value.isEmpty()) {
                                if (!value.isEmpty()) {
                                    dynamicFields.put(fieldName, value);
                                }
                            } else {
                                formActivity.showMessage("\u0641\u06cc\u0644\u062f \u00ab"
                                        + MainActivity.fieldLabel(fieldName, definition.optString("label", fieldName))
                                        + "\u00bb \u0627\u0644\u0632\u0627\u0645\u06cc \u0627\u0633\u062a.");
                                return;
                            }
                        }
                    }
                    // Multi-select dynamic fields follow the same rules and are stored as arrays.
                    // Because text inputs are checked first, a missing required text field is
                    // reported before any multi-select. If both maps hold the same field name,
                    // this put replaces the text value.
                    for (String key : (Set<String>) formActivity.formMultiSelects.keySet()) {
                        if (key.startsWith("dynamic:")) {
                            String fieldName = key.substring(8);
                            JSONArray values = formActivity.selectedValues(key);
                            JSONObject definition = (JSONObject) fieldDefinitions.get(key);
                            if (definition == null || !definition.optBoolean("required", false) || values.length() != 0) {
                                if (values.length() > 0) {
                                    dynamicFields.put(fieldName, values);
                                }
                            } else {
                                formActivity.showMessage("\u062d\u062f\u0627\u0642\u0644 \u06cc\u06a9 \u06af\u0632\u06cc\u0646\u0647 \u0628\u0631\u0627\u06cc \u00ab"
                                        + MainActivity.fieldLabel(fieldName, definition.optString("label", fieldName))
                                        + "\u00bb \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.");
                                return;
                            }
                        }
                    }
                    // "fields" is always sent, as an empty object when no dynamic value was
                    // collected.
                    payload.put("fields", dynamicFields);
                } catch (Exception e) {
                    formActivity.showMessage("\u062a\u06a9\u0645\u06cc\u0644 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0641\u0631\u0645 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f.");
                    return;
                }
                // A positive id means an existing ad is being edited.
                boolean isEdit = formActivity.editingAdId > 0;
                // The button is disabled and relabelled before the request. Nothing in this method
                // enables it again, so further taps are ignored while it stays disabled.
                submitButton.setEnabled(false);
                submitButton.setText(isEdit ? "\u062f\u0631 \u062d\u0627\u0644 \u0630\u062e\u06cc\u0631\u0647..." : "\u062f\u0631 \u062d\u0627\u0644 \u062b\u0628\u062a...");
                // The handler receives the button and the edit flag, so it can tell a save from a
                // new post.
                SubmitResponseHandler responseHandler = new SubmitResponseHandler(formActivity, submitButton, isEdit, 1);
                if (isEdit) {
                    // An edit sends a PUT to "ads/<editingAdId>". A new ad falls through to a POST
                    // to "ads".
                    formActivity.api.put("ads/" + formActivity.editingAdId, payload, responseHandler);
                    return;
                }
                formActivity.api.post("ads", payload, responseHandler);
                return;
        }
    }
}
