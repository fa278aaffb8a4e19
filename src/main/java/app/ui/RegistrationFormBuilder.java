/*
 * Rebuilds the registration form card inside a container each time it runs. Employers get company
 * fields; any other user type gets resume, photo and privacy fields. The caller shares two maps
 * and four single-slot arrays with it. run() empties these and the activity's extraFields, then
 * refills them with the new widgets, so later reads see only the current form. userType[0] is read
 * at run time, so running again after the type changes swaps the form.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.HashMap;

public final class RegistrationFormBuilder implements Runnable {
    public final MainActivity activity;
    public final MarginLinearLayout container;
    /**
     * Single-slot holder shared with the caller; run() reads index 0 when it starts.
     */
    public final String[] userType;
    /**
     * company_desc and job_desc are put here directly, and the same map is passed to addInputField
     * with each field's key.
     */
    public final HashMap inputs;
    /**
     * Holds company_size in the employer form, or education_level and resume_level in the other
     * form.
     */
    public final HashMap spinners;
    public final boolean[] consentChecked;
    /**
     * The three visibility holders get spinners only in the job-seeker form; after an employer run
     * they stay null, so readers must handle null.
     */
    public final Spinner[] genderVisibility;
    public final Spinner[] photoVisibility;
    public final Spinner[] contactVisibility;

    public RegistrationFormBuilder(MainActivity activity, MarginLinearLayout container, HashMap inputs, HashMap spinners, Spinner[] contactVisibility, Spinner[] photoVisibility, Spinner[] genderVisibility, String[] userType, boolean[] consentChecked) {
        this.activity = activity;
        this.container = container;
        this.inputs = inputs;
        this.spinners = spinners;
        this.contactVisibility = contactVisibility;
        this.photoVisibility = photoVisibility;
        this.genderVisibility = genderVisibility;
        this.userType = userType;
        this.consentChecked = consentChecked;
    }

    @Override
    public final void run() {
        // Everything from the previous run goes first, or stale views from the other form type
        // would still be read.
        this.container.removeAllViews();
        this.inputs.clear();
        this.spinners.clear();
        this.activity.extraFields.clear();
        this.contactVisibility[0] = null;
        this.photoVisibility[0] = null;
        this.genderVisibility[0] = null;
        // A new consent box starts unchecked, so an earlier tick must not count.
        this.consentChecked[0] = false;
        // All fields go into one card that reaches the container only at the end.
        MarginLinearLayout form = ColorPalette.createCard(this.activity);
        // Any value other than exactly "employer", including null, builds the job-seeker form.
        boolean isEmployer = "employer".equals(this.userType[0]);
        form.addView(this.activity.createSectionTitle(isEmployer ? "اطلاعات مجموعه" : "رزومه و تخصص"), ColorPalette.createMatchWrapParams());
        if (isEmployer) {
            this.activity.addInputField(form, this.inputs, "company_name", "نام شرکت یا مجموعه *");
            this.activity.addInputField(form, this.inputs, "company_activity", "حوزه فعالیت *");
            String[] companySizes = {"۱ تا ۱۰ نفر", "۱۱ تا ۵۰ نفر", "۵۱ تا ۲۰۰ نفر", "بیشتر از ۲۰۰ نفر"};
            Spinner size = this.activity.createSpinner(companySizes);
            this.spinners.put("company_size", size);
            // Target and parent are the same card here, so the labeled spinner is followed by 8dp
            // of space in that card.
            ViewUtils.addViewWithSpacing(form, this.activity.createLabeledField(size, "اندازه سازمان *"), this.activity, form, 8);
            EditText companyDesc = ColorPalette.createInputField(this.activity, "معرفی کوتاه شرکت", true);
            this.inputs.put("company_desc", companyDesc);
            form.addView(companyDesc, ColorPalette.createMatchWrapParams());
            this.activity.addSpacing(form, 8);
            int grayColor = ColorPalette.textGrayColor;
            TextView profileNote = ColorPalette.createText(this.activity, "پس از ثبت‌نام، در بخش تکمیل پروفایل می‌توانید معرفی مجموعه را با هوش مصنوعی حرفه‌ای کنید.", 10.8F, grayColor, false);
            form.addView(profileNote, ColorPalette.createMatchWrapParams());
            this.activity.addSpacing(form, 8);
            TextView logoStatus = ColorPalette.createText(this.activity, "لوگوی شرکت: هنوز فایلی انتخاب نشده است.", 11.5F, grayColor, false);
            // The background from createButton is replaced at once by a white one with a 12dp
            // rounded border.
            View logoBtn = ColorPalette.createButton(this.activity, "انتخاب لوگوی شرکت", Color.WHITE, ColorPalette.navyColor);
            logoBtn.setBackground(ColorPalette.roundedBorderBackground(Color.WHITE, ColorPalette.borderColor, 12.0F, this.activity));
            // The listener gets the status TextView placed under this button and the integer 1;
            // the photo and resume pickers get 2 and 3.
            logoBtn.setOnClickListener(new FilePickerListener(this.activity, logoStatus, 1));
            // The button is full width and a fixed 48dp tall.
            form.addView(logoBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ColorPalette.dpToPx(this.activity, 48.0F)));
            form.addView(logoStatus, ColorPalette.createMatchWrapParams());
        } else {
            this.activity.addInputField(form, this.inputs, "study_field", "رشته تحصیلی *");
            String[] educationLevels = {"مهم نیست", "زیر دیپلم", "دیپلم", "کاردانی", "کارشناسی", "کارشناسی ارشد", "دکتری", "فنی و حرفه‌ای"};
            // The built-in list goes to loadOptions with the key, so the spinner shows whatever
            // that call returns.
            Spinner edu = this.activity.createSpinner(this.activity.loadOptions("education_level", educationLevels, false));
            this.spinners.put("education_level", edu);
            ViewUtils.addViewWithSpacing(form, this.activity.createLabeledField(edu, "مقطع تحصیلی *"), this.activity, form, 8);
            String[] experienceYears = {"بدون نیاز به سابقه", "کمتر از ۱ سال", "۱ تا ۳ سال", "۳ تا ۵ سال", "بیشتر از ۵ سال"};
            Spinner exp = this.activity.createSpinner(this.activity.loadOptions("experience_years", experienceYears, false));
            // Options load under experience_years, but the spinner is stored as resume_level; code
            // reading the value must use resume_level.
            this.spinners.put("resume_level", exp);
            ViewUtils.addViewWithSpacing(form, this.activity.createLabeledField(exp, "سابقه کاری *"), this.activity, form, 8);
            EditText jobDesc = ColorPalette.createInputField(this.activity, "خلاصه تخصص و مهارت‌ها", true);
            this.inputs.put("job_desc", jobDesc);
            form.addView(jobDesc, ColorPalette.createMatchWrapParams());
            this.activity.addSpacing(form, 8);
            int grayColor = ColorPalette.textGrayColor;
            TextView resumeNote = ColorPalette.createText(this.activity, "بعد از ثبت‌نام، خلاصه حرفه‌ای و رزومه PDF از داده‌های پروفایل ساخته می‌شود.", 10.8F, grayColor, false);
            form.addView(resumeNote, ColorPalette.createMatchWrapParams());
            this.activity.addSpacing(form, 8);
            TextView photoStatus = ColorPalette.createText(this.activity, "عکس چهره: برای ثبت‌نام کارجو الزامی است.", 11.5F, grayColor, false);
            // The required photo button keeps the teal createButton style, without the border
            // override used for the logo and resume buttons.
            View photoBtn = ColorPalette.createButton(this.activity, "انتخاب عکس واضح چهره *", ColorPalette.tealColor, Color.WHITE);
            photoBtn.setOnClickListener(new FilePickerListener(this.activity, photoStatus, 2));
            form.addView(photoBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ColorPalette.dpToPx(this.activity, 48.0F)));
            form.addView(photoStatus, ColorPalette.createMatchWrapParams());
            TextView photoHint = ColorPalette.createText(this.activity, "پس از ورود، نسخه حرفه‌ای مرتبط با تخصص شما در پس‌زمینه ساخته می‌شود. چهره را قبل از انتشار بررسی کنید.", 10.4F, grayColor, false);
            form.addView(photoHint, ColorPalette.createMatchWrapParams());
            CheckBox consentBox = new CheckBox(this.activity);
            consentBox.setText("رضایت دارم عکس برای ساخت نسخه حرفه‌ای به سرویس هوش مصنوعی ارسال شود.");
            consentBox.setTextColor(ColorPalette.textDarkColor);
            consentBox.setTextSize(11.5F);
            // The consent array is handed to the listener here. run() resets it above.
            consentBox.setOnCheckedChangeListener(new ToggleStyleListener(2, this.consentChecked));
            form.addView(consentBox, ColorPalette.createMatchWrapParams());
            this.activity.addSpacing(form, 10);
            // The privacy spinners go into the holder arrays, not the spinners map, so readers
            // reach them through contactVisibility, photoVisibility and genderVisibility.
            form.addView(this.activity.createSectionTitle("تنظیمات حریم خصوصی"), ColorPalette.createMatchWrapParams());
            String[] contactOptions = {"فقط پس از تأیید من", "فقط کارفرمایان واردشده", "نمایش عمومی"};
            Spinner contact = this.activity.createSpinner(contactOptions);
            this.contactVisibility[0] = contact;
            ViewUtils.addViewWithSpacing(form, this.activity.createLabeledField(contact, "نمایش شماره تماس"), this.activity, form, 8);
            String[] photoOptions = {"نمایش تصویر پروفایل نشود", "نمایش عکس حرفه‌ای من"};
            Spinner photoVis = this.activity.createSpinner(photoOptions);
            this.photoVisibility[0] = photoVis;
            ViewUtils.addViewWithSpacing(form, this.activity.createLabeledField(photoVis, "تصویر پروفایل در آگهی"), this.activity, form, 8);
            String[] genderOptions = {"نمایش داده نشود", "فقط کارفرمایان واردشده", "نمایش عمومی"};
            Spinner gender = this.activity.createSpinner(genderOptions);
            this.genderVisibility[0] = gender;
            // The last privacy field leaves 10dp, not 8dp, before the resume picker.
            ViewUtils.addViewWithSpacing(form, this.activity.createLabeledField(gender, "نمایش جنسیت"), this.activity, form, 10);
            TextView cvStatus = ColorPalette.createText(this.activity, "رزومه فعلی (اختیاری): فایلی انتخاب نشده است.", 11.5F, grayColor, false);
            View cvBtn = ColorPalette.createButton(this.activity, "انتخاب فایل رزومه فعلی", Color.WHITE, ColorPalette.navyColor);
            cvBtn.setBackground(ColorPalette.roundedBorderBackground(Color.WHITE, ColorPalette.borderColor, 12.0F, this.activity));
            cvBtn.setOnClickListener(new FilePickerListener(this.activity, cvStatus, 3));
            form.addView(cvBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ColorPalette.dpToPx(this.activity, 48.0F)));
            form.addView(cvStatus, ColorPalette.createMatchWrapParams());
        }
        // The finished card is the container's only child, since removeAllViews ran first.
        this.container.addView(form, ColorPalette.createMatchWrapParams());
    }
}
