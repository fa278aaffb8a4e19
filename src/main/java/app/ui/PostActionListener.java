/*
 * Handles taps for two forms, chosen by the constructor used. Mode 0 toggles a pair of employer
 * and job-seeker option views, stores the chosen role and runs a refresh. Mode 1 assembles a full
 * advertisement text from the title, the two spinners and form values read through MainActivity,
 * then places it in the content field. Mode 1 branches on activity.role for every role-dependent
 * phrase. Both modes reuse the same four generic fields and cast them back in onClick.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONArray;

public final class PostActionListener implements View.OnClickListener {

    /**
     * Fixed by the constructor used; any value other than 0 takes the text-building branch.
     */
    public final int mode;
    public final MainActivity activity;
    public final View firstView, secondView;
    /**
     * The real types of these slots depend on mode, and onClick casts them back, so each
     * constructor and the casts in its branch must use the same slot order.
     */
    public final Object firstValue, secondValue;

    // mode 0 — سوییچ نوع حساب کاربری (کارفرما / کارجو)
    public PostActionListener(MainActivity mainActivity, MarginLinearLayout employer, String[] roleOut, MarginLinearLayout jobSeeker, Runnable[] refresh) {
        mode = 0;
        activity = mainActivity;
        firstView = employer;
        firstValue = roleOut;
        secondView = jobSeeker;
        secondValue = refresh;
    }

    // mode 1 — ساخت متن سئو شده آگهی از عنوان، دسته، شهر و اطلاعات فرم
    public PostActionListener(MainActivity mainActivity, EditText contentInput, EditText titleInput, Spinner category, Spinner city) {
        mode = 1;
        activity = mainActivity;
        firstView = contentInput;
        secondView = titleInput;
        firstValue = category;
        secondValue = city;
    }

    @Override public final void onClick(View v) {
        switch (mode) {

            case 0: {
                // --- منطق سوییچ کارفرما / کارجو ---
                MarginLinearLayout employer = (MarginLinearLayout) firstView;
                String[] roleOut = (String[]) firstValue;
                MarginLinearLayout jobSeeker = (MarginLinearLayout) secondView;
                Runnable[] refresh = (Runnable[]) secondValue;
                // One listener serves both options, so the tapped view decides: only the employer
                // view counts as employer, and any other view counts as job seeker.
                boolean isEmployer = v == employer;
                roleOut[0] = isEmployer ? "employer" : "job_seeker";
                // The two options are set to opposite states, each with its own colour, so exactly
                // one appears selected.
                activity.setOptionSelected(jobSeeker, !isEmployer, ColorPalette.tealColor);
                activity.setOptionSelected(employer, isEmployer, ColorPalette.orangeColor);
                // roleOut and refresh are one-element arrays shared with the caller; the refresh
                // runs only after the role is stored, so it sees the new value.
                refresh[0].run();
                return;
            }

            default:
                // --- ساخت متن سئو شده آگهی ---
                EditText contentInput = (EditText) firstView;
                EditText titleInput = (EditText) secondView;
                Spinner category = (Spinner) firstValue;
                Spinner city = (Spinner) secondValue;
                // The subject comes from the title field; if it is empty, nothing is built and no
                // form values are read.
                String jobTitle = titleInput.getText().toString().trim();
                
                if (jobTitle.isEmpty()) {
                    activity.showMessage("ابتدا عنوان آگهی را وارد کنید.");
                    return;
                }
                
                // A missing selection becomes empty, and an item beginning with the prompt word
                // also counts as no choice, so the prompt never reaches the name or location text.
                String categoryName = category.getSelectedItem() == null ? "" : String.valueOf(category.getSelectedItem()).trim();
                if (categoryName.startsWith("انتخاب")) categoryName = "";
                
                String cityName = city.getSelectedItem() == null ? "" : String.valueOf(city.getSelectedItem()).trim();
                if (cityName.startsWith("انتخاب")) cityName = "";
                
                String address = activity.fieldValue("address");
                // buildLocation combines the chosen city with the address field; an empty result
                // suppresses every location sentence and line below.
                String location = MainActivity.buildLocation(cityName, address);
                
                // For example, role employer with title X and city Y gives the employer prefix, X,
                // then the city joiner and Y. An empty city drops the suffix, and any other role,
                // including null, takes the job-request prefix.
                String headline = ("employer".equals(activity.role)
                        ? "استخدام "
                        : "درخواست کار ") + jobTitle +
                        (cityName.isEmpty() ? "" : " در " + cityName);
                
                // The true and false calls give two separate blocks, used under different headings
                // below and each skipped when empty.
                String details = activity.buildDetailsText(true);
                String duties = activity.buildDetailsText(false);

                String scheduleMode = activity.fieldValue("schedule_mode");
                JSONArray days = activity.selectedValues("work_days");
                JSONArray shifts = activity.selectedValues("preferred_shift");
                String startTime = activity.fieldValue("work_start");
                String endTime = activity.fieldValue("work_end");
                String scheduleNote = activity.fieldValue("schedule_note");
                // The builder starts with the headline and a blank line, and every later section
                // begins with its own double break.
                StringBuilder text = new StringBuilder(headline).append("\n\n");
                
                // Employer text always names a category, using a default word when it is empty;
                // job-seeker text adds the category and location sentences only when they are
                // present.
                if ("employer".equals(activity.role)) {
                    text.append("برای تکمیل تیم ").append(categoryName.isEmpty() ? "حرفه‌ای" : categoryName).append("، از افراد مسئولیت‌پذیر و علاقه‌مند دعوت می‌کنیم برای موقعیت «").append(jobTitle).append("» درخواست همکاری ارسال کنند.");
                    if (!location.isEmpty()) ViewUtils.appendThree(text, " محل این فرصت شغلی ", location, " است.");
                    text.append(" اطلاعات زیر بر اساس شرایط ثبت‌شده توسط کارفرما تهیه شده تا متقاضی بتواند پیش از ارسال رزومه، ارزیابی دقیق‌تری انجام دهد.");
                } else {
                    text.append("برای همکاری حرفه‌ای در جایگاه «").append(jobTitle).append("» آماده‌ام.");
                    if (!categoryName.isEmpty()) ViewUtils.appendThree(text, " حوزه اصلی فعالیت من ", categoryName, " است.");
                    if (!location.isEmpty()) ViewUtils.appendThree(text, " محدوده موردنظر برای همکاری ", location, " است.");
                    text.append(" اطلاعات زیر خلاصه‌ای دقیق از توانمندی‌ها و ترجیحات همکاری ثبت‌شده در این آگهی است.");
                }
                
                if (!duties.isEmpty()) {
                    text.append("\n\n");
                    ViewUtils.appendThree(text, "employer".equals(activity.role) ? "شرح موقعیت و شرایط تخصصی" : "توانمندی‌ها و اطلاعات تخصصی", "\n", duties);
                }
                
                if (!details.isEmpty()) {
                    text.append("\n\n");
                    ViewUtils.appendThree(text, "employer".equals(activity.role) ? "شرایط همکاری و مزایا" : "ترجیحات همکاری", "\n", details);
                }
                
                // The schedule section appears if any schedule field or the location is set.
                if (!scheduleMode.isEmpty() || days.length() > 0 || shifts.length() > 0 || !startTime.isEmpty() || !endTime.isEmpty() || !scheduleNote.isEmpty() || !location.isEmpty()) {
                    text.append("\n\n").append("زمان و محل همکاری\n");
                    if (!location.isEmpty()) ViewUtils.appendThree(text, "• محل: ", location, "\n");
                    text.append("• برنامه کاری: ").append(scheduleMode).append("\n");
                    
                    // Days are listed only for the fixed or floating modes, times only for fixed,
                    // and shifts only for shift-based; other combinations leave those lines out
                    // even when the fields are filled.
                    if ((scheduleMode.equals("ثابت") || scheduleMode.equals("شناور")) && days.length() > 0) {
                        text.append("• روزهای کاری: ").append(MainActivity.joinValues(days)).append("\n");
                    }
                    if (scheduleMode.equals("ثابت") && (!startTime.isEmpty() || !endTime.isEmpty())) {
                        // A missing start or end shows as a dash; for example, a start of 8 with
                        // no end gives 8, the joiner and a dash.
                        text.append("• ساعت کاری: ").append(MainActivity.firstNonEmpty(startTime, "—")).append(" تا ").append(MainActivity.firstNonEmpty(endTime, "—")).append("\n");
                    }
                    if (scheduleMode.equals("شیفتی") && shifts.length() > 0) {
                        text.append("• شیفت: ").append(MainActivity.joinValues(shifts)).append("\n");
                    }
                    if (!scheduleNote.isEmpty()) ViewUtils.appendThree(text, "• توضیح: ", scheduleNote, "\n");
                    // Trailing newlines from the last bullet are stripped, so the fixed double
                    // break added next leaves exactly one blank line.
                    while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                        text.deleteCharAt(text.length() - 1);
                    }
                }
                
                text.append("\n\n");
                if ("employer".equals(activity.role)) {
                    // The closing paragraph repeats the whole headline for employers and only the
                    // quoted title for other roles.
                    ViewUtils.appendThree(text, "نحوه ارسال درخواست\nمتقاضیان علاقه‌مند به ", headline, " می‌توانند رزومه کامل و به‌روز خود را از طریق کارآوا ارسال کنند. رزومه‌ها بر اساس تناسب مهارت‌ها و شرایط این موقعیت بررسی می‌شوند.");
                } else {
                    ViewUtils.appendThree(text, "نحوه ارتباط\nکارفرمایان و مجموعه‌هایی که برای موقعیت «", jobTitle, "» به نیروی مناسب نیاز دارند، می‌توانند از طریق کارآوا پیام ارسال کرده و برای گفت‌وگوی اولیه هماهنگ کنند.");
                }
                
                String result = text.toString().trim();
                // An empty content field is filled at once; otherwise the user picks replace (1) or
                // append (2), and cancel keeps the field as it is.
                if (contentInput.getText().toString().trim().isEmpty()) {
                    contentInput.setText(result);
                    contentInput.setSelection(contentInput.length());
                    activity.showMessage("متن سئو شده آگهی ساخته شد.");
                } else {
                    // Both EditTextUpdaters hold the same result string and differ only in their
                    // mode.
                    new AlertDialog.Builder(activity)
                            .setTitle("متن سئو شده آماده است")
                            .setMessage("متن فعلی جایگزین شود یا متن ساخته‌شده به انتهای آن اضافه شود؟")
                            .setPositiveButton("جایگزینی", new EditTextUpdater(contentInput, result, 1))
                            .setNeutralButton("افزودن به متن", new EditTextUpdater(contentInput, result, 2))
                            .setNegativeButton("انصراف", null)
                            .show();
                }
                return;
        }
    }
}
