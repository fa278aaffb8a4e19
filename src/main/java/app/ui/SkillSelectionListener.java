/*
 * Rebuilds the job-title suggestion row and the skill chip options each time a category is picked
 * in the spinner. onItemSelected reads the selected text, clears the container and fills a
 * horizontally scrolling row of title chips that write into the input field. It then hands a
 * category-specific skill list to the activity's showChipOptions together with the shared data
 * map. The scroll position is read before the views are replaced and restored through a posted
 * runnable, because rebuilding changes the content beneath the scroll view.
 */
package app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds every view and data object it touches as final fields, so one instance serves every
 * selection made on the same spinner.
 */
public final class SkillSelectionListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final MarginLinearLayout container;
    /**
     * Shared map whose "skills" entry holds the current picks; it is read here and passed on to
     * showChipOptions.
     */
    public final LinkedHashMap data;
    public final EditText inputField;
    /**
     * Saved profile, consulted only when the map has no picked skills.
     */
    public final JSONObject profile;
    public final ScrollView scrollView;
    public final MarginLinearLayout skillsLayout;
    public final Spinner spinner;

    public SkillSelectionListener(MainActivity activity, ScrollView scrollView, Spinner spinner, MarginLinearLayout container, EditText inputField, LinkedHashMap data, JSONObject profile, MarginLinearLayout skillsLayout) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.spinner = spinner;
        this.container = container;
        this.inputField = inputField;
        this.data = data;
        this.profile = profile;
        this.skillsLayout = skillsLayout;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // Read before removeAllViews, since removing and re-adding children can change the scroll
        // offset.
        int scrollY = scrollView.getScrollY();
        String category = MainActivity.spinnerValue(this.spinner);
        // Clears the previous category's title row so rows do not pile up on repeated selections.
        container.removeAllViews();
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(activity);
        // Hiding the bar keeps the chip row visually flat; it still scrolls by swipe.
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        MarginLinearLayout chipRow = ColorPalette.createHorizontalRow(activity);
        // Suggested job titles depend on the selected category
        String[] titles = {"کارشناس فروش", "کارشناس بازاریابی", "مدیر فروش", "ویزیتور", "کارشناس CRM", "کارشناس فروش تلفنی"};
        // Categories are matched by substring in a fixed order and the first match wins. A
        // category containing both the sales keyword and another keyword gets the sales list,
        // which is the initial value of titles.
        if (!category.contains("فروش")) {
            // The administrative or finance test runs before the accounting test, so a category
            // naming both finance and accounting gets the administrative list.
            if (!category.contains("اداری") && !category.contains("مالی")) {
                if (category.contains("حسابداری")) {
                    titles = new String[]{"حسابدار", "کمک حسابدار", "کارشناس مالی", "حسابدار صنعتی", "مدیر مالی", "صندوقدار"};
                } else if (category.contains("فناوری") || category.contains("دیجیتال")) {
                    titles = new String[]{"برنامه‌نویس", "کارشناس شبکه", "پشتیبان نرم‌افزار", "طراح وب", "کارشناس دیجیتال مارکتینگ", "تولیدکننده محتوا", "طراح UI/UX", "تحلیلگر داده"};
                } else if (category.contains("فنی")) {
                    titles = new String[]{"مهندس مکانیک", "مهندس برق", "مهندس عمران", "تکنسین فنی", "کارشناس نگهداری و تعمیرات", "نقشه‌کش"};
                } else if (category.contains("تولید")) {
                    titles = new String[]{"کارشناس تولید", "اپراتور تولید", "کارشناس کنترل کیفیت", "سرپرست خط تولید", "برنامه‌ریز تولید"};
                } else if (category.contains("خدمات")) {
                    titles = new String[]{"کارشناس پشتیبانی", "خدمات مشتریان", "نگهبان", "نیروی خدماتی", "صندوقدار", "کافی‌من"};
                } else {
                    // Falls through transport, medical, education, food and design keywords in
                    // that order. A category matching none of them gets the five generic titles.
                    titles = category.contains("حمل") ? new String[]{"راننده", "کارشناس لجستیک", "انباردار", "مسئول ارسال", "اپراتور لیفتراک"} : (category.contains("درمان") || category.contains("پزشکی")) ? new String[]{"پرستار", "کمک پرستار", "منشی مطب", "کارشناس آزمایشگاه", "تکنسین داروخانه"} : category.contains("آموزش") ? new String[]{"مدرس", "مربی", "معلم", "کارشناس آموزش", "مشاور آموزشی"} : (category.contains("رستوران") || category.contains("مواد غذایی")) ? new String[]{"آشپز", "کمک‌آشپز", "کافی‌من", "صندوقدار", "نیروی سالن", "کارشناس صنایع غذایی"} : category.contains("طراحی") ? new String[]{"گرافیست", "تولیدکننده محتوا", "ادمین شبکه اجتماعی", "عکاس", "تدوینگر", "طراح UI/UX"} : new String[]{"کارشناس", "کارمند", "تکنسین", "سرپرست", "مدیر"};
                }
            } else {
                titles = new String[]{"کارمند اداری", "منشی", "کارشناس منابع انسانی", "مسئول دفتر", "کارشناس جذب و استخدام", "حسابدار", "کارشناس مالی"};
            }
        }
        // Each title becomes a chip that fills the input field when tapped
        for (String title : titles) {
            // The chip shows the exact title string that the click listener later writes into the
            // field.
            TextView chip = ColorPalette.createText(activity, title, 11.2f, ColorPalette.textDarkColor, true);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(ColorPalette.dpToPx(activity, 10.0f), ColorPalette.dpToPx(activity, 7.0f), ColorPalette.dpToPx(activity, 10.0f), ColorPalette.dpToPx(activity, 7.0f));
            chip.setBackground(ColorPalette.roundedBorderBackground(Color.WHITE, ColorPalette.borderColor, 13.0f, activity));
            // Each chip gets its own listener bound to its title, so a tap fills inputField with
            // that title only.
            chip.setOnClickListener(new TextFillListener(this.inputField, title, 2));
            // Each chip is sized to its text.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A start margin on every chip, the first included, gives a 6dp gap before each one.
            layoutParams.setMarginStart(ColorPalette.dpToPx(activity, 6.0f));
            chipRow.addView(chip, layoutParams);
        }
        // Wrap-content width lets the row grow past the screen so the horizontal scroll view can
        // scroll it.
        horizontalScrollView.addView(chipRow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        ColorPalette.setMarginsDp(horizontalScrollView, 0, 6, 0, 0, activity);
        container.addView(horizontalScrollView, ColorPalette.createMatchWrapParams());
        // Fall back to the saved profile skills when nothing has been picked yet
        String selectedSkills = MainActivity.joinValues((List) data.get("skills"));
        if (selectedSkills.isEmpty()) {
            selectedSkills = this.profile.optString("skills", "");
        }
        // Uses its own keyword order, separate from the title chain. A category whose text matches
        // nothing here, education included, gets the eight generic skills.
        String[] skills = category.contains("فروش") ? new String[]{"مذاکره", "فن بیان", "پیگیری مشتری", "فروش تلفنی", "CRM", "تحلیل بازار", "گزارش فروش", "هدف‌گذاری"} : (category.contains("اداری") || category.contains("مالی")) ? new String[]{"مکاتبات اداری", "بایگانی", "منابع انسانی", "جذب و استخدام", "حقوق و دستمزد", "اکسل", "ثبت اسناد", "گزارش‌نویسی"} : category.contains("حسابداری") ? new String[]{"ثبت اسناد", "صورت‌های مالی", "مالیات", "بیمه", "حقوق و دستمزد", "اکسل", "نرم‌افزار حسابداری", "خزانه‌داری"} : (category.contains("فناوری") || category.contains("دیجیتال")) ? new String[]{"برنامه‌نویسی", "پایگاه داده", "شبکه", "Git", "رفع اشکال", "دیجیتال مارکتینگ", "تولید محتوا", "تحلیل داده", "پشتیبانی کاربران"} : category.contains("فنی") ? new String[]{"نقشه‌خوانی", "AutoCAD", "تعمیرات", "کنترل پروژه", "ایمنی", "اندازه‌گیری", "گزارش فنی", "کار تیمی"} : category.contains("تولید") ? new String[]{"کنترل کیفیت", "برنامه‌ریزی تولید", "5S", "نگهداری تجهیزات", "ایمنی", "کنترل موجودی", "گزارش تولید", "حل مسئله"} : category.contains("حمل") ? new String[]{"رانندگی ایمن", "مسیریابی", "انبارداری", "کنترل موجودی", "بارگیری", "ثبت حواله", "نگهداری خودرو", "وقت‌شناسی"} : (category.contains("درمان") || category.contains("پزشکی")) ? new String[]{"ارتباط با بیمار", "ثبت پرونده", "کنترل علائم", "اصول بهداشت", "کار تیمی", "مدیریت استرس", "پذیرش", "کمک‌های اولیه"} : (category.contains("رستوران") || category.contains("مواد غذایی")) ? new String[]{"بهداشت مواد غذایی", "آماده‌سازی", "پخت", "سرویس‌دهی", "کنترل موجودی", "کار تیمی", "مشتری‌مداری", "نظافت محیط"} : (category.contains("طراحی") || category.contains("دیجیتال")) ? new String[]{"Photoshop", "Illustrator", "تولید محتوا", "کپی‌رایتینگ", "شبکه‌های اجتماعی", "تدوین", "خلاقیت", "مدیریت تقویم محتوا"} : new String[]{"ارتباط مؤثر", "کار تیمی", "حل مسئله", "مسئولیت‌پذیری", "مدیریت زمان", "یادگیری سریع", "گزارش‌نویسی", "دقت"};
        // The "skills" key ties these chips to the same map entry read above, so picks made
        // through them are what the next selection finds.
        activity.showChipOptions(skillsLayout, skills, selectedSkills, data, "skills");
        // Keep the scroll position after the views are rebuilt
        skillsLayout.post(new ScrollRunnable(scrollView, scrollY, 3));
    }

    /**
     * Leaves the existing chips in place when the spinner loses its selection.
     */
    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
