/*
 * Builds screens from JSON according to mode. Mode 0 assembles a scrolling review page for one
 * candidate (header with avatar, resume preview image, file action buttons, contact buttons and a
 * hiring-status card) and hands its root to showScreen. Any other mode copies values from the same
 * data object into an editing form whose inputs already exist, then schedules a ProfileFormFiller
 * on mainHandler 420 ms later. The four arg slots are untyped and are cast differently in each
 * branch, so the slot contents a caller passes must match the mode.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;
import ir.qazvinjobs.mobile.R;

import java.io.File;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResumeViewBuilder implements Runnable {
    /**
     * Picks the branch in run: 0 builds the review page and every other value fills the form.
     */
    public final int mode;
    public final MainActivity activity;
    public final JSONObject data;
    /**
     * arg0 to arg3 are cast in run: in mode 0 to JSONObject, File, Uri and Bitmap, otherwise to
     * the category Spinner, city Spinner, title EditText and content EditText; a mismatch throws
     * ClassCastException only when run executes.
     */
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public ResumeViewBuilder(MainActivity activity, JSONObject data, Object arg0, Object arg1, Object arg2, Object arg3, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // In mode 0, candidate supplies the profile, resume and contact values, while data
                // supplies the sender, ad, status and chat values.
                MainActivity activity = this.activity;
                final JSONObject candidate = (JSONObject) this.arg0;
                final File file = (File) this.arg1;
                final Uri uri = (Uri) this.arg2;
                Bitmap bitmap = (Bitmap) this.arg3;
                final ScrollView scrollView = activity.createScrollView();
                MarginLinearLayout page = activity.createListLayout();
                // Padding is 12 dp on the sides, 10 dp on top and 110 dp at the bottom, so the
                // last card can scroll up clear of the bottom edge.
                page.setPadding(ColorPalette.dpToPx(activity,12), ColorPalette.dpToPx(activity,10), ColorPalette.dpToPx(activity,12), ColorPalette.dpToPx(activity,110));
                scrollView.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                // The header subtitle is joinNonEmpty of data's sender_name and ad_title, each
                // defaulting to an empty string when its key is missing.
                page.addView(activity.createSectionHeader("\u0631\u0632\u0648\u0645\u0647 \u062d\u0631\u0641\u0647\u200c\u0627\u06cc \u06a9\u0627\u0631\u062c\u0648", MainActivity.joinNonEmpty(this.data.optString("sender_name", ""), this.data.optString("ad_title", ""))), ColorPalette.createMatchWrapParams());
                MarginLinearLayout headerCard = ColorPalette.createCard(activity);
                MarginLinearLayout headerRow = ColorPalette.createHorizontalRow(activity);
                headerRow.setGravity(Gravity.CENTER_VERTICAL);
                RoundedImageView avatarView = new RoundedImageView(activity);
                avatarView.setCornerRadiusDp(30.0f);
                avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The account icon is set before the load call so the view shows it until
                // imageLoader replaces it; the URL passed is firstNonEmpty of profile_photo_url
                // and avatar_url.
                avatarView.setImageResource(R.drawable.ic_account);
                activity.imageLoader.load(avatarView, MainActivity.firstNonEmpty(candidate.optString("profile_photo_url", ""), candidate.optString("avatar_url", "")));
                headerRow.addView(avatarView, new LinearLayout.LayoutParams(ColorPalette.dpToPx(activity,60), ColorPalette.dpToPx(activity,60)));
                MarginLinearLayout textColumn = ColorPalette.createColumn(activity);
                // Only a missing display_name falls back to data's sender_name and then to a fixed
                // label; a present but empty display_name is shown as an empty line.
                textColumn.addView(ColorPalette.createText(activity, candidate.optString("display_name", this.data.optString("sender_name", "\u06a9\u0627\u0631\u062c\u0648")), 17, ColorPalette.textDarkColor, true), ColorPalette.createMatchWrapParams());
                JSONObject resume = candidate.optJSONObject("resume");
                // optJSONObject gives null for a missing or non-object resume; the empty object
                // lets the three optString calls below return empty strings instead of throwing
                // NullPointerException.
                if (resume == null) {
                    resume = new JSONObject();
                }
                TextView subtitleView = activity.createHintText(MainActivity.joinNonEmpty(resume.optString("resume_headline", ""), resume.optString("career_level", ""), candidate.optString("location", "")));
                ColorPalette.setMarginsDp(subtitleView, 0, 4, 0, 0, activity);
                textColumn.addView(subtitleView, ColorPalette.createMatchWrapParams());
                // Zero width with weight 1 gives the text column all width left after the 60 dp
                // avatar, and the start margin keeps a 10 dp gap in either text direction.
                LinearLayout.LayoutParams textColumnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                textColumnParams.setMarginStart(ColorPalette.dpToPx(activity,10));
                headerRow.addView(textColumn, textColumnParams);
                headerCard.addView(headerRow, ColorPalette.createMatchWrapParams());
                page.addView(headerCard, ColorPalette.createMatchWrapParams());
                activity.addSpacing(page, 10);
                RoundedImageView previewImage = new RoundedImageView(activity);
                previewImage.setCornerRadiusDp(10.0f);
                // FIT_CENTER with adjustViewBounds lets the wrap_content height follow the
                // bitmap's aspect ratio at full width; a 1000 x 1414 bitmap shown 360 px wide ends
                // up about 509 px tall.
                previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                previewImage.setAdjustViewBounds(true);
                previewImage.setImageBitmap(bitmap);
                previewImage.setBackground(ColorPalette.roundedBorderBackground(Color.WHITE, ColorPalette.borderColor, 10.0f, activity));
                page.addView(previewImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                activity.addSpacing(page, 10);
                MarginLinearLayout actionRow = ColorPalette.createHorizontalRow(activity);
                Button pdfButton = ColorPalette.createButton(activity, "\u0646\u0645\u0627\u06cc\u0634 PDF", ColorPalette.navyColor, Color.WHITE);
                // The PDF and share buttons get the same Uri and differ only in UriActionListener
                // mode, 0 or 1; the print button instead gets the File and candidate through
                // ActionClickListener2 mode 5.
                pdfButton.setOnClickListener(new UriActionListener(activity, uri, 0));
                actionRow.addView(pdfButton, new LinearLayout.LayoutParams(0, ColorPalette.dpToPx(activity,46), 1.0f));
                Button shareButton = ColorPalette.createButton(activity, "\u0630\u062e\u06cc\u0631\u0647 / \u0627\u0631\u0633\u0627\u0644", ColorPalette.tealColor, Color.WHITE);
                LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(0, ColorPalette.dpToPx(activity,46), 1.0f);
                shareParams.setMarginStart(ColorPalette.dpToPx(activity,7));
                shareButton.setOnClickListener(new UriActionListener(activity, uri, 1));
                actionRow.addView(shareButton, shareParams);
                Button printButton = ColorPalette.createButton(activity, "\u0686\u0627\u067e", ColorPalette.orangeColor, Color.WHITE);
                // Weights 1, 1 and 0.72 split the width left after the two 7 dp margins, so the
                // print button gets 0.72 / 2.72, about 26 percent, and each other button about 37
                // percent.
                LinearLayout.LayoutParams printParams = new LinearLayout.LayoutParams(0, ColorPalette.dpToPx(activity,46), 0.72f);
                printParams.setMarginStart(ColorPalette.dpToPx(activity,7));
                printButton.setOnClickListener(new ActionClickListener2(activity, file, candidate, 5));
                actionRow.addView(printButton, printParams);
                page.addView(actionRow, ColorPalette.createMatchWrapParams());
                activity.addSpacing(page, 12);
                page.addView(activity.createSectionTitle("\u0627\u0631\u062a\u0628\u0627\u0637 \u0645\u0633\u062a\u0642\u06cc\u0645 \u0628\u0627 \u06a9\u0627\u0631\u062c\u0648"), ColorPalette.createMatchWrapParams());
                MarginLinearLayout contactRow = ColorPalette.createHorizontalRow(activity);
                // The fallback to data's sender_phone or sender_email happens only when candidate
                // lacks the key entirely; an empty candidate value stays empty and disables the
                // matching buttons below.
                final String phone = candidate.optString("phone", this.data.optString("sender_phone", ""));
                final String email = candidate.optString("email", this.data.optString("sender_email", ""));
                Button callButton = ColorPalette.createButton(activity, "\u062a\u0645\u0627\u0633", ColorPalette.tealColor, Color.WHITE);
                // Call and SMS share one phone string and are both disabled when it is empty,
                // while their ClickAction listeners, modes 2 and 3, are attached either way.
                callButton.setEnabled(!phone.isEmpty());
                callButton.setOnClickListener(new ClickAction(activity, phone, 2));
                contactRow.addView(callButton, new LinearLayout.LayoutParams(0, ColorPalette.dpToPx(activity,44), 1.0f));
                Button smsButton = ColorPalette.createButton(activity, "\u067e\u06cc\u0627\u0645\u06a9", Color.WHITE, ColorPalette.navyColor);
                // This replaces the background createButton gave the SMS button with a white
                // bordered one.
                smsButton.setBackground(ColorPalette.roundedBorderBackground(Color.WHITE, ColorPalette.borderColor, 12.0f, activity));
                smsButton.setEnabled(!phone.isEmpty());
                LinearLayout.LayoutParams smsParams = new LinearLayout.LayoutParams(0, ColorPalette.dpToPx(activity,44), 1.0f);
                smsParams.setMarginStart(ColorPalette.dpToPx(activity,6));
                smsButton.setOnClickListener(new ClickAction(activity, phone, 3));
                contactRow.addView(smsButton, smsParams);
                Button emailButton = ColorPalette.createButton(activity, "\u0627\u06cc\u0645\u06cc\u0644", ColorPalette.orangeColor, Color.WHITE);
                emailButton.setEnabled(!email.isEmpty());
                LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(0, ColorPalette.dpToPx(activity,44), 1.0f);
                emailParams.setMarginStart(ColorPalette.dpToPx(activity,6));
                // The email listener gets data rather than candidate alongside the email string,
                // through ActionClickListener2 mode 6.
                emailButton.setOnClickListener(new ActionClickListener2(activity, email, this.data, 6));
                contactRow.addView(emailButton, emailParams);
                Button chatButton = ColorPalette.createButton(activity, "\u0642\u0632\u0648\u06cc\u0646\u200c\u062c\u0627\u0628\u0632", ColorPalette.navyColor, Color.WHITE);
                // Chat is enabled only when data has can_chat true; a missing flag disables it.
                // Its 1.15 weight makes it the widest of the four contact buttons, about 28
                // percent of the row.
                chatButton.setEnabled(this.data.optBoolean("can_chat", false));
                LinearLayout.LayoutParams chatParams = new LinearLayout.LayoutParams(0, ColorPalette.dpToPx(activity,44), 1.15f);
                chatParams.setMarginStart(ColorPalette.dpToPx(activity,6));
                chatButton.setOnClickListener(new AdActionListener(8, activity, this.data));
                contactRow.addView(chatButton, chatParams);
                page.addView(contactRow, ColorPalette.createMatchWrapParams());
                activity.addSpacing(page, 12);
                MarginLinearLayout statusCard = ColorPalette.createCard(activity);
                statusCard.addView(activity.createSectionTitle("\u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0648\u0636\u0639\u06cc\u062a \u06a9\u0627\u0631\u062c\u0648"), ColorPalette.createMatchWrapParams());
                // statusLabels and statusKeys are parallel by index. A spinner position maps to
                // the key at the same index, and ActionClickListener receives both arrays, so they
                // must be reordered or extended together.
                final String[] statusLabels = {"\u062f\u0631 \u0627\u0646\u062a\u0638\u0627\u0631 \u0628\u0631\u0631\u0633\u06cc", "\u0631\u0632\u0648\u0645\u0647 \u0628\u0631\u0631\u0633\u06cc \u0634\u062f", "\u0641\u0647\u0631\u0633\u062a \u0645\u0646\u062a\u062e\u0628", "\u062f\u0639\u0648\u062a \u0628\u0647 \u0645\u0635\u0627\u062d\u0628\u0647", "\u0622\u0632\u0645\u0648\u0646 \u0648 \u0627\u0631\u0632\u06cc\u0627\u0628\u06cc", "\u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0647\u0645\u06a9\u0627\u0631\u06cc", "\u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0634\u062f", "\u0628\u0627\u0646\u06a9 \u0627\u0633\u062a\u0639\u062f\u0627\u062f", "\u0631\u062f \u0634\u062f"};
                final String[] statusKeys = {"pending", "reviewed", "shortlisted", "interview", "assessment", "offered", "hired", "talent_pool", "rejected"};
                final Spinner statusSpinner = activity.createSpinner(statusLabels);
                // A missing status key falls back to pending, which is also position 0.
                String currentStatus = this.data.optString("status", "pending");
                int selected = 0;
                // An unknown or missing status leaves position 0, which is "pending".
                for (int index = 0; index < statusKeys.length; index++) {
                    if (statusKeys[index].equals(currentStatus)) {
                        selected = index;
                    }
                }
                statusSpinner.setSelection(selected);

                ViewUtils.addViewWithSpacing(statusCard, activity.createLabeledField(statusSpinner, "\u0645\u0631\u062d\u0644\u0647 \u0627\u0633\u062a\u062e\u062f\u0627\u0645"), activity, statusCard, 8);
                final Button saveStatusButton = ColorPalette.createButton(activity, "\u0630\u062e\u06cc\u0631\u0647 \u0648\u0636\u0639\u06cc\u062a \u062c\u062f\u06cc\u062f", ColorPalette.purpleColor, Color.WHITE);
                // The listener holds the spinner, both parallel arrays, data and the button
                // itself, so the choice present at click time can be mapped back to its key.
                saveStatusButton.setOnClickListener(new ActionClickListener(saveStatusButton, statusSpinner, activity, this.data, statusKeys, statusLabels));
                statusCard.addView(saveStatusButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ColorPalette.dpToPx(activity,46)));
                Button notesButton = ColorPalette.createButton(activity, "\u06cc\u0627\u062f\u062f\u0627\u0634\u062a \u0648 \u0627\u0631\u0632\u06cc\u0627\u0628\u06cc ATS", Color.WHITE, ColorPalette.navyColor);
                notesButton.setBackground(ColorPalette.roundedBorderBackground(Color.WHITE, ColorPalette.navyColor, 12.0f, activity));
                // Notes use AdActionListener mode 9 with data, the same class the chat button uses
                // with mode 8.
                notesButton.setOnClickListener(new AdActionListener(9, activity, this.data));
                ColorPalette.setMarginsDp(notesButton, 0, 7, 0, 0, activity);
                statusCard.addView(notesButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ColorPalette.dpToPx(activity,46)));
                page.addView(statusCard, ColorPalette.createMatchWrapParams());
                // Every section is attached to page before the scroll view root is handed to
                // showScreen.
                activity.showScreen(scrollView);
                // This return keeps control from falling into the default branch, which would cast
                // the File and Uri slots to Spinner and EditText and throw.
                return;
            default:
                // Here the slots hold the existing category and city spinners and the title and
                // content inputs; all other fields are reached by key through setFieldText,
                // setFieldSelections and formInputs.
                MainActivity formActivity = this.activity;
                Spinner categorySpinner = (Spinner) this.arg0;
                Spinner citySpinner = (Spinner) this.arg1;
                EditText titleInput = (EditText) this.arg2;
                EditText contentInput = (EditText) this.arg3;
                LinkedHashMap formFields = formActivity.formInputs;
                titleInput.setText(this.data.optString("title", ""));
                // content_text is passed to firstNonEmpty ahead of content, as are requirements
                // ahead of reqs and address ahead of location, so either key name in data can fill
                // the field.
                contentInput.setText(MainActivity.firstNonEmpty(this.data.optString("content_text", ""), this.data.optString("content", "")));
                formActivity.setFieldText("requirements", MainActivity.firstNonEmpty(this.data.optString("requirements", ""), this.data.optString("reqs", "")));
                formActivity.setFieldText("benefits", this.data.optString("benefits", ""));
                formActivity.setFieldText("address", MainActivity.firstNonEmpty(this.data.optString("address", ""), this.data.optString("location", "")));
                // Putting the constant first keeps a null role from throwing; company_name is
                // written only for the employer role, so other roles keep whatever that field
                // held.
                if ("employer".equals(formActivity.role)) {
                    formActivity.setFieldText("company_name", this.data.optString("company_name", ""));
                }
                // Each position's categoryKeyAt is compared with the key; the first match is
                // selected and the loop stops, and with no match the spinner keeps its current
                // selection.
                String categoryKey = MainActivity.firstNonEmpty(this.data.optString("category_key", ""), this.data.optString("category", ""));
                for (int position = 0; position < categorySpinner.getCount(); position++) {
                    if (categoryKey.equals(formActivity.categoryKeyAt(position))) {
                        categorySpinner.setSelection(position);
                        break;
                    }
                }
                // A missing city_term_id reads as 0, so it selects the first position whose
                // cityIdAt is 0 if there is one, and otherwise leaves the city spinner unchanged.
                int cityTermId = this.data.optInt("city_term_id", 0);
                for (int position = 0; position < citySpinner.getCount(); position++) {
                    if (cityTermId == formActivity.cityIdAt(position)) {
                        citySpinner.setSelection(position);
                        break;
                    }
                }
                // Without a work object the whole schedule block is skipped, leaving work_start,
                // work_end, schedule_note, work_days, preferred_shift and schedule_mode as they
                // were.
                JSONObject work = this.data.optJSONObject("work");
                if (work != null) {
                    formActivity.setFieldText("work_start", work.optString("start", ""));
                    formActivity.setFieldText("work_end", work.optString("end", ""));
                    formActivity.setFieldText("schedule_note", MainActivity.firstNonEmpty(work.optString("note", ""), work.optString("schedule_note", "")));
                    formActivity.setFieldSelections("work_days", work.optJSONArray("days"));
                    JSONArray shifts = work.optJSONArray("shifts");
                    // A fresh array keeps setFieldSelections and the length checks below from
                    // seeing null.
                    if (shifts == null) {
                        shifts = new JSONArray();
                    }
                    String shiftLabel = MainActivity.firstNonEmpty(work.optString("shift", ""), work.optString("shift_label", ""));
                    // A single shift label is used only when there are no shift entries. If work's
                    // own shifts array exists but is empty, put appends to that array, so the
                    // shift also appears in data afterwards.
                    if (shifts.length() == 0 && !shiftLabel.isEmpty()) {
                        // Normalize legacy single-shift labels to the shift option names
                        String shift = shiftLabel.trim();
                        // Spelling variants collapse to one of four option labels; a label that
                        // matches none of them is added trimmed but otherwise unchanged.
                        if (shift.equals("\u0631\u0648\u0632\u06a9\u0627\u0631") || shift.equals("\u0635\u0628\u062d\u200c\u06a9\u0627\u0631") || shift.equals("\u0635\u0628\u062d \u06a9\u0627\u0631")) {
                            shift = "\u0635\u0628\u062d";
                        } else if (shift.equals("\u0639\u0635\u0631\u06a9\u0627\u0631") || shift.equals("\u0639\u0635\u0631 \u06a9\u0627\u0631")) {
                            shift = "\u0639\u0635\u0631";
                        } else if (shift.equals("\u0634\u0628\u200c\u06a9\u0627\u0631") || shift.equals("\u0634\u0628\u06a9\u0627\u0631") || shift.equals("\u0634\u0628 \u06a9\u0627\u0631")) {
                            shift = "\u0634\u0628";
                        } else if (shift.equals("\u0686\u0631\u062e\u0634\u06cc") || shift.equals("\u06af\u0631\u062f\u0634\u06cc")) {
                            shift = "\u0686\u0631\u062e\u0634\u06cc";
                        }
                        shifts.put(shift);
                    }
                    formActivity.setFieldSelections("preferred_shift", shifts);
                    String scheduleMode = work.optString("mode", "");
                    // Without an explicit mode one is inferred: any shift, including one just
                    // added from the single label, gives the first label; days plus both a start
                    // and an end give the second; days alone give the third; otherwise it stays
                    // empty. For example, one day, start 08:00 and no end gives the third label.
                    if (scheduleMode.isEmpty()) {
                        if (shifts.length() > 0) {
                            scheduleMode = "\u0634\u06cc\u0641\u062a\u06cc";
                        } else if (work.optJSONArray("days") != null && work.optJSONArray("days").length() > 0 && !work.optString("start", "").isEmpty() && !work.optString("end", "").isEmpty()) {
                            scheduleMode = "\u062b\u0627\u0628\u062a";
                        } else {
                            scheduleMode = (work.optJSONArray("days") == null || work.optJSONArray("days").length() <= 0) ? "" : "\u0634\u0646\u0627\u0648\u0631";
                        }
                    }
                    // get returns null for an absent key and instanceof then fails, so
                    // schedule_mode is set only when the form holds a Spinner under that key.
                    View scheduleModeView = (View) formFields.get("schedule_mode");
                    if (scheduleModeView instanceof Spinner) {
                        MainActivity.selectSpinnerItem((Spinner) scheduleModeView, scheduleMode);
                    }
                }
                formActivity.setFieldSelections("contact_methods", this.data.optJSONArray("contact_methods"));
                formActivity.setFieldText("contact_landline", this.data.optString("contact_landline", ""));
                formActivity.setFieldText("contact_landline_extension", this.data.optString("contact_landline_extension", ""));
                formActivity.setFieldText("contact_instructions", this.data.optString("contact_instructions", ""));
                JSONObject contacts = this.data.optJSONObject("contacts");
                // Top-level contact values are written first and read back through fieldValue; the
                // nested contacts object fills only fields still empty, so top-level values win.
                // An empty contact_landline with contacts.landline 1234 ends up as 1234.
                if (contacts != null) {
                    if (formActivity.fieldValue("contact_landline").isEmpty()) {
                        formActivity.setFieldText("contact_landline", contacts.optString("landline", ""));
                    }
                    if (formActivity.fieldValue("contact_landline_extension").isEmpty()) {
                        formActivity.setFieldText("contact_landline_extension", contacts.optString("landline_extension", ""));
                    }
                    if (formActivity.fieldValue("contact_instructions").isEmpty()) {
                        formActivity.setFieldText("contact_instructions", contacts.optString("instructions", ""));
                    }
                }
                View phoneVisibilityView = (View) formFields.get("phone_visibility");
                if (phoneVisibilityView instanceof Spinner) {
                    // phone_visibility public and employers each map to their own label; any other
                    // value, including a missing one, selects a third label.
                    MainActivity.selectSpinnerItem((Spinner) phoneVisibilityView, "public".equals(this.data.optString("phone_visibility", "")) ? "\u0646\u0645\u0627\u06cc\u0634 \u0639\u0645\u0648\u0645\u06cc" : "employers".equals(this.data.optString("phone_visibility", "")) ? "\u0641\u0642\u0637 \u06a9\u0627\u0631\u0641\u0631\u0645\u0627\u06cc\u0627\u0646 \u0648\u0627\u0631\u062f\u0634\u062f\u0647" : "\u0641\u0642\u0637 \u067e\u0633 \u0627\u0632 \u062a\u0623\u06cc\u06cc\u062f \u0645\u0646");
                }
                View photoVisibilityView = (View) formFields.get("photo_visibility");
                if (photoVisibilityView instanceof Spinner) {
                    // photo_visibility profile maps to one label; every other value, including a
                    // missing one, maps to the other.
                    MainActivity.selectSpinnerItem((Spinner) photoVisibilityView, "profile".equals(this.data.optString("photo_visibility", "")) ? "\u0646\u0645\u0627\u06cc\u0634 \u0639\u06a9\u0633 \u062d\u0631\u0641\u0647\u200c\u0627\u06cc \u0645\u0646" : "\u0646\u0645\u0627\u06cc\u0634 \u062a\u0635\u0648\u06cc\u0631 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u0646\u0634\u0648\u062f");
                }
                View genderVisibilityView = (View) formFields.get("gender_visibility");
                if (genderVisibilityView instanceof Spinner) {
                    Spinner genderSpinner = (Spinner) genderVisibilityView;
                    // Gender follows the phone mapping for public and employers but uses its own
                    // fallback label for any other value.
                    String genderLabel;
                    if ("public".equals(this.data.optString("gender_visibility", ""))) {
                        genderLabel = "\u0646\u0645\u0627\u06cc\u0634 \u0639\u0645\u0648\u0645\u06cc";
                    } else {
                        genderLabel = "employers".equals(this.data.optString("gender_visibility", "")) ? "\u0641\u0642\u0637 \u06a9\u0627\u0631\u0641\u0631\u0645\u0627\u06cc\u0627\u0646 \u0648\u0627\u0631\u062f\u0634\u062f\u0647" : "\u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0646\u0634\u0648\u062f";
                    }
                    MainActivity.selectSpinnerItem(genderSpinner, genderLabel);
                }
                // The status text changes only when that view exists and image_url is non-blank
                // after trimming; otherwise its text and color stay as they were.
                if (formActivity.imageStatusText != null && !this.data.optString("image_url", "").trim().isEmpty()) {
                    formActivity.imageStatusText.setText("\u062a\u0635\u0648\u06cc\u0631 \u0641\u0639\u0644\u06cc \u062d\u0641\u0638 \u0645\u06cc\u200c\u0634\u0648\u062f\u061b \u0641\u0642\u0637 \u0628\u0631\u0627\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u062a\u0635\u0648\u06cc\u0631 \u0641\u0627\u06cc\u0644 \u062c\u062f\u06cc\u062f \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.");
                    formActivity.imageStatusText.setTextColor(ColorPalette.greenColor);
                }
                // run returns before this filler executes, so whatever it sets is not yet in the
                // form when run ends; the 420 ms delay counts from this post on mainHandler.
                formActivity.mainHandler.postDelayed(new ProfileFormFiller(1, formActivity, this.data), 420L);

        }
    }
}
