/*
 * Handles three different button clicks on the main screen, and the constructor used decides which
 * one. They are saving a job applicant's new status, asking the server assistant to write a short
 * job-ad description from the form, and running a job search from the search filters. Each
 * constructor stores its views and data in the same generic fields, and onClick casts them back
 * according to mode, so a field's real type depends on which constructor built the listener.
 * Network replies go through activity.api to ResponseHandler or PdfResponseHandler, which receive
 * the button.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {
    // 0: save application status, 1: generate description with the assistant, 2: run search
    public final int mode;
    public final MainActivity activity;
    /**
     * editor, option and input hold different objects per mode. In mode 0 they are the status
     * array, the application JSON and the label array. In mode 1 they are the description field,
     * the city spinner and the title field. In mode 2 they are the query field, the sort spinner
     * and the city spinner. spinner is the status or category spinner, and view is the button or,
     * in mode 2, the type spinner.
     */
    public final Object editor;
    public final Spinner spinner;
    public final View view;
    public final Object option;
    public final Object input;

    /**
     * statuses and labels are parallel arrays indexed by the spinner's positions, and both are
     * passed on to the ResponseHandler that finishes the save.
     */
    public ActionClickListener(Button button, Spinner spinner, MainActivity activity, JSONObject application, String[] statuses, String[] labels) {
        mode = 0;
        this.activity = activity;
        this.editor = statuses;
        this.spinner = spinner;
        this.view = button;
        this.option = application;
        this.input = labels;
    }

    /**
     * Builds the assistant listener, which reads title, category and city and writes into the
     * description field through the response handler.
     */
    public ActionClickListener(MainActivity activity, EditText description, EditText title, Spinner categoryInput, Spinner cityInput, Button button) {
        mode = 1;
        this.activity = activity;
        editor = description;
        this.input = title;
        this.spinner = categoryInput;
        this.option = cityInput;
        this.view = button;
    }

    /**
     * Unlike the other two modes, this one stores no button, so view holds the type spinner.
     */
    public ActionClickListener(MainActivity activity, EditText query, Spinner categoryInput, Spinner cityInput, Spinner typeInput, Spinner sortInput) {
        mode = 2;
        this.activity = activity;
        editor = query;
        spinner = categoryInput;
        input = cityInput;
        view = typeInput;
        this.option = sortInput;
    }

    @Override
    public final void onClick(View v) {
        // Arrow cases do not fall through, and default covers mode 2 as well as any other value.
        switch (mode) {
            case 0 -> {
                String[] statuses = (String[]) editor;
                Button button = (Button) view;
                JSONObject application = (JSONObject) option;
                String[] labels = (String[]) input;
                JSONObject body = new JSONObject();
                try {
                    // The selected position indexes statuses directly, so the spinner must list
                    // statuses in the same order as the array; any exception here is swallowed,
                    // leaving the body without a status.
                    body.put("status", statuses[spinner.getSelectedItemPosition()]);
                } catch (Exception ignored) {
                }
                // Disabling the button blocks a second save until ResponseHandler re-enables it,
                // which it does on every reply.
                button.setEnabled(false);
                button.setText("در حال ذخیره...");
                // The application id forms the path, e.g. id 42 gives applications/42/status; a
                // missing id yields 0 through optInt.
                activity.api.put("applications/" + application.optInt("id") + "/status", body, new ResponseHandler(button, spinner, activity, application, statuses, labels));
            }
            case 1 -> {
                EditText description = (EditText) editor;
                EditText title = (EditText) input;
                Spinner cityInput = (Spinner) option;
                Button button = (Button) view;
                // Both checks return before any form data is read, so the button stays enabled and
                // no request is sent.
                if (!activity.session.isLoggedIn()) {
                    activity.showMessage("برای استفاده از هوش مصنوعی وارد حساب شوید.");
                    return;
                }
                if (!activity.isTextAssistantEnabled()) {
                    activity.showMessage("سرویس هوش مصنوعی متنی در سایت فعال نیست.");
                    return;
                }
                String jobTitle = title.getText().toString().trim();
                String category = activity.categoryKeyAt(spinner.getSelectedItemPosition());
                String categoryName = spinner.getSelectedItem() == null ? "" : String.valueOf(spinner.getSelectedItem()).trim();
                // A label starting with the placeholder prefix means nothing was picked, so it is
                // treated as empty; the city below gets the same treatment.
                if (categoryName.startsWith("انتخاب")) {
                    categoryName = "";
                }
                String city = cityInput.getSelectedItem() == null ? "" : String.valueOf(cityInput.getSelectedItem()).trim();
                if (city.startsWith("انتخاب")) {
                    city = "";
                }
                // A title or a category key is required, since the focus keyword and prompt are
                // built from them.
                if (jobTitle.isEmpty() && category.isEmpty()) {
                    activity.showMessage("ابتدا عنوان یا گروه شغلی را مشخص کنید.");
                    return;
                }
                String currentText = description.getText().toString().trim();
                // formContext collects labelled segments, each ending with the same separator; the
                // final trim drops the trailing space of the last one.
                StringBuilder formContext = new StringBuilder();
                String companyName = activity.fieldValue("title");
                String address = activity.fieldValue("address");
                if (!companyName.isEmpty()) {
                    ViewUtils.appendThree(formContext, "عنوان: ", companyName, "؛ ");
                }
                if (!address.isEmpty()) {
                    ViewUtils.appendThree(formContext, "نشانی: ", address, "؛ ");
                }
                String collaborationTerms = activity.buildDetailsText(true);
                String companyAbout = activity.buildDetailsText(false);
                if (!companyAbout.isEmpty()) {
                    // Newlines are replaced with spaces so multi-line details stay inside one
                    // segment of the single-line prompt.
                    formContext.append("اطلاعات تخصصی: ").append(companyAbout.replace('\n', ' ')).append("؛ ");
                }
                if (!collaborationTerms.isEmpty()) {
                    formContext.append("شرایط همکاری: ").append(collaborationTerms.replace('\n', ' ')).append("؛ ");
                }
                String scheduleType = activity.fieldValue("schedule_mode");
                // The schedule type is always added, even when empty, while the days, hours and
                // shifts below are added only when they match that type.
                formContext.append("برنامه کاری: ").append(scheduleType).append("؛ ");
                JSONArray selectedDays = activity.selectedValues("work_days");
                JSONArray selectedShifts = activity.selectedValues("preferred_shift");
                // Days apply to the fixed and floating schedule values, hours only to the fixed
                // one and shifts only to the shift-based one, and each needs at least one
                // selection or time.
                if ((scheduleType.equals("ثابت") || scheduleType.equals("شناور")) && selectedDays.length() > 0) {
                    formContext.append("روزهای کاری: ").append(MainActivity.joinValues(selectedDays)).append("؛ ");
                }
                String workStart = activity.fieldValue("work_start");
                String workEnd = activity.fieldValue("work_end");
                String scheduleNote = activity.fieldValue("schedule_note");
                if (scheduleType.equals("ثابت") && (!workStart.isEmpty() || !workEnd.isEmpty())) {
                    formContext.append("ساعت کاری: ").append(workStart).append(" تا ").append(workEnd).append("؛ ");
                }
                if (scheduleType.equals("شیفتی") && selectedShifts.length() > 0) {
                    formContext.append("شیفت: ").append(MainActivity.joinValues(selectedShifts)).append("؛ ");
                }
                if (!scheduleNote.isEmpty()) {
                    ViewUtils.appendThree(formContext, "توضیح زمان: ", scheduleNote, "؛ ");
                }
                String formContextText = formContext.toString().trim();
                // The keyword starts with a hiring phrase for the employer role and a job-request
                // phrase for any other role. Then comes the title or category name as picked by
                // firstNonEmpty, and the city suffix is added only when a city was chosen.
                String focusKeyword = ("employer".equals(activity.role) ? "استخدام " : "درخواست کار ") + MainActivity.firstNonEmpty(jobTitle, categoryName) + (city.isEmpty() ? "" : " در " + city);
                // The keyword, every form value and the current description are embedded in the
                // instructions, and the same values are also sent below as separate body fields.
                String prompt = "برای فیلد «شرح کوتاه» یک آگهی کاریابی فارسی، متن سئو شده و کاملاً قابل انتشار بنویس. متن بین 80 تا 140 واژه باشد، در 1 تا 2 پاراگراف کوتاه، روان و بدون هشتگ یا ایموجی. کلیدواژه «" + focusKeyword + "» را حداکثر دو بار و طبیعی استفاده کن. هیچ حقوق، مزایا، سابقه، مدرک یا شرطی را که در اطلاعات فرم نیست اختراع نکن. عنوان: " + jobTitle + ". گروه شغلی: " + categoryName + ". شهر: " + city + ". اطلاعات قطعی فرم: " + formContextText + ". شرح فعلی: " + currentText + ". فقط متن نهایی شرح کوتاه را برگردان.";
                JSONObject body = new JSONObject();
                try {
                    body.put("task", "job_writing");
                    body.put("prompt", prompt);
                    body.put("role", activity.role);
                    body.put("category", categoryName);
                    body.put("category_key", category);
                    body.put("title", jobTitle);
                    body.put("location", city);
                    body.put("seo_mode", true);
                    body.put("focus_keyword", focusKeyword);
                    body.put("form_context", formContextText);
                    body.put("current_text", currentText);
                } catch (Exception ignored) {
                }
                button.setEnabled(false);
                // The label is read before it is replaced with the busy text, so the original
                // label rather than the busy text is handed to PdfResponseHandler.
                String defaultText = button.getText().toString();
                button.setText("در حال ساخت...");
                activity.api.post("assistant/text", body, new PdfResponseHandler(activity, button, defaultText, description, 2));
            }
            default -> {
                EditText searchInput = (EditText) this.editor;
                Spinner cityInput = (Spinner) this.input;
                Spinner typeInput = (Spinner) this.view;
                Spinner sortInput = (Spinner) this.option;
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding the keyboard is best-effort; any failure is ignored so the search
                    // still runs.
                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                } catch (Exception ignored) {
                }
                String query = searchInput.getText().toString().trim();
                int categoryPosition = spinner.getSelectedItemPosition();
                // With no loaded init data or no categories object, tree is null and the search
                // runs without a category.
                JSONObject tree = activity.initData == null ? null : activity.initData.optJSONObject("categories");
                String selectedCategory = "";
                // position 0 is the placeholder entry, so the key index is one less
                if (tree != null && categoryPosition > 0) {
                    int target = categoryPosition - 1, index = 0;
                    // Walks the category keys in iteration order up to the target index, e.g.
                    // spinner position 3 gives target 2 and picks the third key. If the position
                    // is beyond the key count, selectedCategory stays empty. The spinner must list
                    // categories in the same order as these keys.
                    for (java.util.Iterator<String> it = tree.keys(); it.hasNext(); ) {
                        String key = it.next();
                        if (index++ == target) {
                            selectedCategory = key;
                            break;
                        }
                    }
                }
                int cityId = activity.cityIdAt(cityInput.getSelectedItemPosition());
                // Type position 1 means employer and 2 means job_seeker; any other position,
                // including the first, sends an empty type.
                String type = typeInput.getSelectedItemPosition() == 1 ? "employer" : typeInput.getSelectedItemPosition() == 2 ? "job_seeker" : "";
                // Sort position 1 is popular and 2 is salary_high; every other position falls back
                // to newest.
                String sort = sortInput.getSelectedItemPosition() == 1 ? "popular" : sortInput.getSelectedItemPosition() == 2 ? "salary_high" : "newest";
                activity.search(query, selectedCategory, cityId, type, sort);
            }
        }
    }
}
