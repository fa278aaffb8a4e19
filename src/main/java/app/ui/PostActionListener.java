package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONArray;

/**
 * One listener with two modes set by the constructor; onClick casts the View and Object fields
 * back by mode, so each constructor must store them where its case reads them.
 */
public final class PostActionListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;
    public final View firstView, secondView;
    public final Object firstValue, secondValue;

    // mode 0 — سوییچ نوع حساب کاربری (کارفرما / کارجو)
    public PostActionListener(MainActivity a, MarginLinearLayout employer, String[] roleOut, MarginLinearLayout jobSeeker, Runnable[] refresh) {
        mode = 0;
        activity = a;
        firstView = employer;
        // roleOut and refresh are one-element holders, so the click writes the role back and calls
        // a refresh the caller can swap.
        firstValue = roleOut;
        secondView = jobSeeker;
        secondValue = refresh;
    }

    // mode 1 — ساخت متن سئو شده آگهی از عنوان، دسته، شهر و اطلاعات فرم
    public PostActionListener(MainActivity a, EditText title, EditText skills, Spinner category, Spinner city) {
        mode = 1;
        activity = a;
        firstView = title;
        secondView = skills;
        // The spinners sit in the Object fields; the default case casts them back to Spinner.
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
                // Any clicked view other than the employer option counts as the job seeker choice.
                boolean isEmployer = v == employer;
                roleOut[0] = isEmployer ? "employer" : "job_seeker";
                activity.setOptionSelected(jobSeeker, !isEmployer, ColorPalette.tealColor);
                activity.setOptionSelected(employer, isEmployer, ColorPalette.orangeColor);
                // Runs after roleOut[0] and both option styles are set, so the refresh sees the
                // new role.
                refresh[0].run();
                return;
            }

            default:
                // --- ساخت متن سئو شده آگهی ---
                EditText title = (EditText) firstView;
                EditText skills = (EditText) secondView;
                Spinner category = (Spinner) firstValue;
                Spinner city = (Spinner) secondValue;
                // The subject comes from the skills field; if it is empty, nothing is built and no
                // form values are read.
                String job = skills.getText().toString().trim();
                
                if (job.isEmpty()) {
                    activity.showMessage("ابتدا عنوان آگهی را وارد کنید.");
                    return;
                }
                
                String categoryName = category.getSelectedItem() == null ? "" : String.valueOf(category.getSelectedItem()).trim();
                // A selection starting with the placeholder word counts as no choice and is left
                // out of the text.
                if (categoryName.startsWith("انتخاب")) categoryName = "";
                
                String cityName = city.getSelectedItem() == null ? "" : String.valueOf(city.getSelectedItem()).trim();
                if (cityName.startsWith("انتخاب")) cityName = "";
                
                String scope = activity.getFormValue("address");
                String location = MainActivity.buildLocation(cityName, scope);
                
                // Any role other than "employer", including null, gets the job seeker wording.
                String headline = ("employer".equals(activity.role)
                        ? "استخدام "
                        : "درخواست کار ") + job +
                        (cityName.isEmpty() ? "" : " در " + cityName);
                
                String details = activity.buildDetailsText(true);
                String duties = activity.buildDetailsText(false);

                String scheduleMode = activity.getFormValue("schedule_mode");
                JSONArray days = activity.getFormArray("work_days");
                JSONArray shifts = activity.getFormArray("preferred_shift");
                String startTime = activity.getFormValue("work_start");
                String endTime = activity.getFormValue("work_end");
                String scheduleNote = activity.getFormValue("schedule_note");
                StringBuilder ai = new StringBuilder(headline).append("\n\n");
                
                if ("employer".equals(activity.role)) {
                    ai.append("برای تکمیل تیم ").append(categoryName.isEmpty() ? "حرفه‌ای" : categoryName).append("، از افراد مسئولیت‌پذیر و علاقه‌مند دعوت می‌کنیم برای موقعیت «").append(job).append("» درخواست همکاری ارسال کنند.");
                    if (!location.isEmpty()) ViewUtils.appendThree(ai, " محل این فرصت شغلی ", location, " است.");
                    ai.append(" اطلاعات زیر بر اساس شرایط ثبت‌شده توسط کارفرما تهیه شده تا متقاضی بتواند پیش از ارسال رزومه، ارزیابی دقیق‌تری انجام دهد.");
                } else {
                    ai.append("برای همکاری حرفه‌ای در جایگاه «").append(job).append("» آماده‌ام.");
                    if (!categoryName.isEmpty()) ViewUtils.appendThree(ai, " حوزه اصلی فعالیت من ", categoryName, " است.");
                    if (!location.isEmpty()) ViewUtils.appendThree(ai, " محدوده موردنظر برای همکاری ", location, " است.");
                    ai.append(" اطلاعات زیر خلاصه‌ای دقیق از توانمندی‌ها و ترجیحات همکاری ثبت‌شده در این آگهی است.");
                }
                
                if (!duties.isEmpty()) {
                    ai.append("\n\n");
                    ViewUtils.appendThree(ai, "employer".equals(activity.role) ? "شرح موقعیت و شرایط تخصصی" : "توانمندی‌ها و اطلاعات تخصصی", "\n", duties);
                }
                
                if (!details.isEmpty()) {
                    ai.append("\n\n");
                    ViewUtils.appendThree(ai, "employer".equals(activity.role) ? "شرایط همکاری و مزایا" : "ترجیحات همکاری", "\n", details);
                }
                
                // The section appears when any schedule value or the location is set; inside it
                // the schedule mode line is always written, even when the mode is empty.
                if (!scheduleMode.isEmpty() || days.length() > 0 || shifts.length() > 0 || !startTime.isEmpty() || !endTime.isEmpty() || !scheduleNote.isEmpty() || !location.isEmpty()) {
                    ai.append("\n\n").append("زمان و محل همکاری\n");
                    if (!location.isEmpty()) ViewUtils.appendThree(ai, "• محل: ", location, "\n");
                    ai.append("• برنامه کاری: ").append(scheduleMode).append("\n");
                    
                    // Days show only for fixed or floating mode, hours only for fixed, shifts only
                    // for shift mode; other combinations are dropped.
                    if ((scheduleMode.equals("ثابت") || scheduleMode.equals("شناور")) && days.length() > 0) {
                        ai.append("• روزهای کاری: ").append(MainActivity.joinValues(days)).append("\n");
                    }
                    if (scheduleMode.equals("ثابت") && (!startTime.isEmpty() || !endTime.isEmpty())) {
                        ai.append("• ساعت کاری: ").append(MainActivity.orDefault(startTime, "—")).append(" تا ").append(MainActivity.orDefault(endTime, "—")).append("\n");
                    }
                    if (scheduleMode.equals("شیفتی") && shifts.length() > 0) {
                        ai.append("• شیفت: ").append(MainActivity.joinValues(shifts)).append("\n");
                    }
                    if (!scheduleNote.isEmpty()) ViewUtils.appendThree(ai, "• توضیح: ", scheduleNote, "\n");
                    // Removes the newlines left after the bullets, so the "\n\n" below leaves
                    // exactly one blank line.
                    while (ai.length() > 0 && ai.charAt(ai.length() - 1) == '\n') {
                        ai.deleteCharAt(ai.length() - 1);
                    }
                }
                
                ai.append("\n\n");
                if ("employer".equals(activity.role)) {
                    ViewUtils.appendThree(ai, "نحوه ارسال درخواست\nمتقاضیان علاقه‌مند به ", headline, " می‌توانند رزومه کامل و به‌روز خود را از طریق کارآوا ارسال کنند. رزومه‌ها بر اساس تناسب مهارت‌ها و شرایط این موقعیت بررسی می‌شوند.");
                } else {
                    ViewUtils.appendThree(ai, "نحوه ارتباط\nکارفرمایان و مجموعه‌هایی که برای موقعیت «", job, "» به نیروی مناسب نیاز دارند، می‌توانند از طریق کارآوا پیام ارسال کرده و برای گفت‌وگوی اولیه هماهنگ کنند.");
                }
                
                String result = ai.toString().trim();
                // An empty title is filled at once; otherwise the user picks replace (1) or append
                // (2), and cancel keeps the field as it is.
                if (title.getText().toString().trim().isEmpty()) {
                    title.setText(result);
                    title.setSelection(title.length());
                    activity.showMessage("متن سئو شده آگهی ساخته شد.");
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle("متن سئو شده آماده است")
                            .setMessage("متن فعلی جایگزین شود یا متن ساخته‌شده به انتهای آن اضافه شود؟")
                            .setPositiveButton("جایگزینی", new EditTextUpdater(title, result, 1))
                            .setNeutralButton("افزودن به متن", new EditTextUpdater(title, result, 2))
                            .setNegativeButton("انصراف", null)
                            .show();
                }
                return;
        }
    }
}
