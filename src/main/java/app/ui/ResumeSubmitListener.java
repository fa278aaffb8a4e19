/*
 * Click listener that, on each click, reads the headline, two spinners, the checked skills,
 * several named text fields and the current description, and joins them into one request for AI
 * text. Values are read at click time rather than at construction, so edits made after the form is
 * built are included.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.LinkedHashMap;

/**
 * Builds a Persian prompt for a résumé summary from the form and hands it to generateAiText with
 * resultView and submitButton.
 */
public final class ResumeSubmitListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText headlineField;
    public final Spinner categorySpinner;
    public final Spinner levelSpinner;
    /**
     * Passed to checkedValues with the "skills" key to list the chosen skills.
     */
    public final LinkedHashMap skillsMap;
    /**
     * Only the "resume_level" entry is read, for the experience segment.
     */
    public final LinkedHashMap spinners;
    /**
     * Supplies study_field, work_experience, projects and achievements through fieldText.
     */
    public final LinkedHashMap textFields;
    public final EditText descriptionField;
    public final EditText resultView;
    public final Button submitButton;

    public ResumeSubmitListener(MainActivity activity, EditText headlineField, Spinner categorySpinner, Spinner levelSpinner, LinkedHashMap skillsMap, LinkedHashMap spinners, LinkedHashMap textFields, EditText descriptionField, EditText resultView, Button submitButton) {
        this.activity = activity;
        this.headlineField = headlineField;
        this.categorySpinner = categorySpinner;
        this.levelSpinner = levelSpinner;
        this.skillsMap = skillsMap;
        this.spinners = spinners;
        this.textFields = textFields;
        this.descriptionField = descriptionField;
        this.resultView = resultView;
        this.submitButton = submitButton;
    }

    @Override
    public final void onClick(View view) {
        // The experience spinner may be missing from the map
        Spinner experienceSpinner = (Spinner) spinners.get("resume_level");
        // A fixed instruction comes first, then labelled segments in a fixed order separated by
        // the Persian semicolon; headline and description text is trimmed, and a closing sentence
        // asks for 70 to 120 words. The string "resume" goes in as the second argument, next to
        // the prompt.
        activity.generateAiText(
                resultView,
                "resume", "برای رزومه فارسی کارجو یک خلاصه حرفه‌ای دقیق و قابل استفاده بنویس. فقط از داده‌های ثبت‌شده استفاده کن، چیزی را حدس نزن و وعده استخدام نده. عنوان هدف: "
                        + headlineField.getText().toString().trim()
                        + "؛ حوزه: " + MainActivity.spinnerValue(categorySpinner)
                        + "؛ سطح: " + MainActivity.spinnerValue(levelSpinner)
                        + "؛ مهارت‌ها: " + MainActivity.checkedValues(skillsMap, "skills")
                        + "؛ سابقه: " + (experienceSpinner == null ? "" : MainActivity.spinnerValue(experienceSpinner))
                        + "؛ رشته: " + MainActivity.fieldText(textFields, "study_field")
                        + "؛ سوابق: " + MainActivity.fieldText(textFields, "work_experience")
                        + "؛ پروژه‌ها: " + MainActivity.fieldText(textFields, "projects")
                        + "؛ دستاوردها: " + MainActivity.fieldText(textFields, "achievements")
                        + "؛ توضیح فعلی: " + descriptionField.getText().toString().trim()
                        + ". خروجی ۷۰ تا ۱۲۰ کلمه و بدون عنوان اضافه باشد.",
                submitButton
        );
    }
}
