/*
 * One click handler that does one of three form actions, picked by the constructor used. Mode 0
 * gathers profile fields into JSON and posts it to "me". Mode 1 filters, sorts and redraws a list
 * of job applications in a layout. Mode 2 builds a Persian text-generation prompt for an employer
 * description. The three constructors put different widgets into the same generic fields, and
 * onClick casts them back by mode. Reading a field in a mode other than the one that set it
 * therefore fails at the cast.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FormClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object maps;
    public final EditText nameInput;
    public final Object listMap;
    public final View button;
    public final View tertiary;
    public final View primary;
    public final Object secondary;
    public final Object spinnerMap;

    /**
     * Profile form: editTextMap, spinnerMap and mapSpinnerMap map JSON keys to single inputs,
     * single-choice spinners and multi-choice lists.
     */
    public FormClickListener(MainActivity activity, EditText nameEditText, EditText lastNameEditText, EditText emailEditText, EditText addressEditText, LinkedHashMap editTextMap, LinkedHashMap spinnerMap, LinkedHashMap mapSpinnerMap, Button submitButton) {
        this.mode = 0;
        this.activity = activity;
        this.nameInput = nameEditText;
        this.primary = lastNameEditText;
        this.secondary = emailEditText;
        this.tertiary = addressEditText;
        this.maps = editTextMap;
        this.spinnerMap = spinnerMap;
        this.listMap = mapSpinnerMap;
        this.button = submitButton;
    }

    /**
     * Application filter: the spinners hold the filters and jobListArray holds every application
     * to filter.
     */
    public FormClickListener(MainActivity activity, MarginLinearLayout flowLayout, JSONArray jobListArray, Spinner statusSpinner, Spinner jobNameSpinner, EditText keywordEditText, Spinner sortSpinner, Spinner importanceSpinner, Spinner scoreSpinner) {
        this.mode = 1;
        this.activity = activity;
        this.primary = flowLayout;
        this.secondary = jobListArray;
        this.tertiary = statusSpinner;
        this.maps = jobNameSpinner;
        this.nameInput = keywordEditText;
        this.spinnerMap = sortSpinner;
        this.listMap = importanceSpinner;
        this.button = scoreSpinner;
    }

    /**
     * Employer-description form: editTextMap is the source of the checked values for the
     * workplace, culture, work style and facilities keys.
     */
    public FormClickListener(MainActivity activity, EditText freeInput, Spinner workFieldSpinner, Spinner jobSizeSpinner, Spinner groupTypeSpinner, Spinner previousJobSpinner, LinkedHashMap editTextMap, EditText adEditText, Button generateBtn) {
        this.mode = 2;
        this.activity = activity;
        this.nameInput = freeInput;
        this.secondary = workFieldSpinner;
        this.tertiary = jobSizeSpinner;
        this.spinnerMap = groupTypeSpinner;
        this.listMap = previousJobSpinner;
        this.maps = editTextMap;
        this.primary = adEditText;
        this.button = generateBtn;
    }

    @Override
    public final void onClick(View v) {
        final MainActivity activity = this.activity;
        final View primary = this.primary;
        final Object secondary = this.secondary;
        View tertiary = this.tertiary;
        final Object maps = this.maps;
        final EditText nameInput = this.nameInput;
        Object spinnerMap = this.spinnerMap;
        Object listMap = this.listMap;
        View button = this.button;

        switch (mode) {
            case 0:
                EditText lastName = (EditText) primary;
                EditText email = (EditText) secondary;
                EditText address = (EditText) tertiary;
                LinkedHashMap editTexts = (LinkedHashMap) maps;
                LinkedHashMap spinners = (LinkedHashMap) spinnerMap;
                LinkedHashMap multiSpinners = (LinkedHashMap) listMap;
                Button submitBtn = (Button) button;

                // Any exception while filling the JSON is swallowed, so whatever keys were added
                // before it are still posted.
                JSONObject data = new JSONObject();
                try {
                    data.put("first_name", nameInput.getText().toString().trim());
                    data.put("last_name", lastName.getText().toString().trim());
                    data.put("email", email.getText().toString().trim());
                    data.put("address", address.getText().toString().trim());
                    // The maps are LinkedHashMaps, so keys are written in the order the fields
                    // were registered.
                    for (String key : (Set<String>) editTexts.keySet()) {
                        data.put(key, ((EditText) editTexts.get(key)).getText().toString().trim());
                    }
                    for (String key : (Set<String>) spinners.keySet()) {
                        data.put(key, MainActivity.spinnerValue((Spinner) spinners.get(key)));
                    }
                    for (String key : (Set<String>) multiSpinners.keySet()) {
                        data.put(key, MainActivity.selectedValues((List) multiSpinners.get(key)));
                    }
                } catch (Exception ignored) {}

                // The button is disabled and relabeled "saving" before the request so it cannot be
                // tapped twice. It is then passed to the response handler.
                submitBtn.setEnabled(false);
                submitBtn.setText("در حال ذخیره...");
                activity.api.post("me", data, new FormSubmitResponseHandler(0, submitBtn, activity));
                break;

            case 1:
                MarginLinearLayout flowLayout = (MarginLinearLayout) primary;
                JSONArray jobListArray = (JSONArray) secondary;
                AdapterView statusSpinner = (Spinner) tertiary;
                AdapterView jobNameSpinner = (Spinner) maps;
                AdapterView sortSpinner = (Spinner) spinnerMap;
                AdapterView importanceSpinner = (Spinner) listMap;
                AdapterView scoreSpinner = (Spinner) button;

                // Spinner positions map to filter values through the parallel arrays below.
                // Position 0 of each array means no filter.
                int statusSel = statusSpinner.getSelectedItemPosition();
                String jobNameSel = String.valueOf(jobNameSpinner.getSelectedItem());
                String keyword = nameInput.getText().toString().trim();
                int sortSel = sortSpinner.getSelectedItemPosition();
                int impSel = importanceSpinner.getSelectedItemPosition();
                int scoreSel = scoreSpinner.getSelectedItemPosition();

                flowLayout.removeAllViews();

                List<JSONObject> filtered = new ArrayList<>();
                String[] statusVals = {"", "pending", "reviewed", "shortlisted", "interview", "assessment", "offered", "hired", "talent_pool", "rejected"};
                // For example, status position 3 selects "shortlisted". An out-of-range position
                // falls back to no status filter.
                String statusVal = (statusSel >= 0 && statusSel < statusVals.length) ? statusVals[statusSel] : "";
                String searchQuery = (keyword == null) ? "" : keyword.trim();
                String[] impVals = {"", "urgent", "high", "normal", "low"};
                int[] scoreVals = {0, 30, 50, 70, 85};
                String neededPriority = (impSel >= 0 && impSel < impVals.length) ? impVals[impSel] : "";
                // Score position 2 gives a minimum of 50, so an item with match_score 45 is
                // dropped. Items with no score count as 0.
                int minScore = (scoreSel >= 0 && scoreSel < scoreVals.length) ? scoreVals[scoreSel] : 0;

                for (int index = 0; index < jobListArray.length(); index++) {
                    JSONObject item = jobListArray.optJSONObject(index);
                    if (item == null) continue;
                    // An application with no status counts as "pending".
                    if (!statusVal.isEmpty() && !statusVal.equals(item.optString("status", "pending"))) continue;
                    String itemAdTitle = item.optString("ad_title", "");
                    // The first job-name entry, "all ads", disables the title filter. Any other
                    // entry must equal ad_title exactly.
                    if (!"همه آگهی\u200cها".equals(jobNameSel) && !jobNameSel.equals(itemAdTitle)) continue;
                    // A missing ats_priority counts as "normal", so choosing "normal" also matches
                    // items without one.
                    if (!neededPriority.isEmpty() && !neededPriority.equals(item.optString("ats_priority", "normal"))) continue;
                    if (item.optInt("match_score", 0) < minScore) continue;

                    // The keyword is matched against name, headline, skills, phone, ad title and
                    // tags joined with spaces. The match is a case-sensitive substring check.
                    StringBuilder searchCorpus = new StringBuilder();
                    searchCorpus.append(item.optString("sender_name", "")).append(" ")
                            .append(item.optString("sender_headline", "")).append(" ")
                            .append(item.optString("sender_skills", "")).append(" ")
                            .append(item.optString("sender_phone", "")).append(" ")
                            .append(itemAdTitle).append(" ")
                            .append(item.optString("ats_tags", ""));

                    // An empty keyword matches every item that passed the other filters.
                    boolean match = searchQuery.isEmpty() || searchCorpus.toString().contains(searchQuery);
                    if (match) filtered.add(item);
                }

                // The sort order comes from the sort spinner position and is applied after
                // filtering.
                Collections.sort(filtered, new JobComparator(sortSel));

                // A header line always comes first and shows how many results were found, zero
                // included.
                TextView resultMeta = ColorPalette.createText(activity, "نتیجه: " + filtered.size() + " رزومه", 12.5f, ColorPalette.textGrayColor, true);
                flowLayout.addView(resultMeta, ColorPalette.createMatchWrapParams());

                if (filtered.isEmpty()) {
                    // When nothing matches, a message with a "show all" button appears instead of
                    // cards.
                    flowLayout.addView(activity.createMessageView("رزومه\u200cای با این فیلتر پیدا نشد.", "نمایش همه", all -> {
                        // "Show all" clears the filters (sort kept) and redraws the list.
                        statusSpinner.setSelection(0);
                        jobNameSpinner.setSelection(0);
                        importanceSpinner.setSelection(0);
                        scoreSpinner.setSelection(0);
                        nameInput.setText("");
                        // Re-running onClick applies the reset filters and rebuilds the whole
                        // list.
                        onClick(all);
                    }), ColorPalette.createMatchWrapParams());
                } else {
                    for (JSONObject item : filtered) {
                        // Each remaining application becomes a card, in sorted order.
                        flowLayout.addView(activity.applicationCard(item), ColorPalette.createMatchWrapParams());
                    }
                }
                break;

            case 2:
                Spinner workFieldSpinner = (Spinner) secondary;
                Spinner jobSizeSpinner = (Spinner) tertiary;
                Spinner groupTypeSpinner = (Spinner) spinnerMap;
                Spinner previousJobSpinner = (Spinner) listMap;
                LinkedHashMap editTextMap = (LinkedHashMap) maps;
                EditText adEditText = (EditText) primary;
                Button generateBtn = (Button) button;

                // The prompt asks for a Persian employer introduction of 120 to 200 words, built
                // only from the given facts. Those facts are the company name, four spinner
                // choices, four checked-value groups and the current text.
                String jobPrompt = "یک معرفی حرفه\u200cای فارسی برای صفحه کارفرما بنویس. " +
                        "فقط از داده\u200cهای قطعی زیر استفاده کن و هیچ عدد، مزیت یا ادعایی را حدس نزن. " +
                        "نام مجموعه: " + nameInput.getText().toString().trim() + "؛ " +
                        "حوزه فعالیت: " + MainActivity.spinnerValue(workFieldSpinner) + "؛ " +
                        "اندازه: " + MainActivity.spinnerValue(jobSizeSpinner) + "؛ " +
                        "نوع مجموعه: " + MainActivity.spinnerValue(groupTypeSpinner) + "؛ " +
                        "سابقه فعالیت: " + MainActivity.spinnerValue(previousJobSpinner) + "؛ " +
                        "محیط\u200cها: " + MainActivity.checkedValues(editTextMap, "company_workplaces") + "؛ " +
                        "فرهنگ: " + MainActivity.checkedValues(editTextMap, "company_culture") + "؛ " +
                        "شیوه کار: " + MainActivity.checkedValues(editTextMap, "company_work_style") + "؛ " +
                        "امکانات: " + MainActivity.checkedValues(editTextMap, "company_facilities") + "؛ " +
                        "متن فعلی: " + adEditText.getText().toString().trim() + ". " +
                        "خروجی ۱۲۰ تا ۲۰۰ کلمه، صمیمی و معتبر و آماده انتشار باشد.";
                // The generated text goes to adEditText under the "company" type, and the button
                // is passed along with it.
                activity.generateAiText(adEditText, "company", jobPrompt, generateBtn);
                break;
        }
    }
}
