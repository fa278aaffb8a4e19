/*
 * Dispatches one click to one of nine behaviours chosen by the action code, casting the two
 * untyped slots to the types that action expects and mostly forwarding to MainActivity. Action 1
 * builds a contact-method chooser: it copies the contact JSON, turns each usable key into a value
 * string and a display label, and hands the parallel key and value lists to ItemPickListener.
 * Other actions open or submit job data, print a resume PDF through PrintManager with
 * PdfPrintAdapter, open an email contact, or post a profile-photo generation request whose reply
 * goes to PdfResponseHandler. A slot holding the wrong type for its action fails with
 * ClassCastException at the cast.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0–7 runs the default branch, which expects
     * an EditText in primary and a Button in secondary.
     */
    public final int action;
    public final MainActivity activity;
    /**
     * Untyped payloads whose meaning depends on action, e.g. action 0 needs a JSONObject job and a
     * TextView, action 5 a JSONObject resume in primary and a File in secondary.
     */
    public final Object primary;
    public final Object secondary;

    public ActionClickListener2(MainActivity mainActivity, Object primary, Object secondary, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.primary = primary;
        this.secondary = secondary;
    }

    // Puts the JSON payload into the primary slot and the other object into the secondary slot.
    public ActionClickListener2(MainActivity mainActivity, Object secondary, JSONObject primary, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.secondary = secondary;
        this.primary = primary;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                JSONObject job = (JSONObject) this.primary;
                TextView textView = (TextView) this.secondary;
                activity.onJobTextClick(job, textView);
                return;
            }
            case 1: {
                JSONObject job = (JSONObject) this.primary;
                JSONObject contact = (JSONObject) this.secondary;
                JSONObject visibleContact = new JSONObject();
                // Action 1: copies the contact object; "platform"/"chat" stay, as the in-app chat
                // entry. A failed put only drops that one key.
                Iterator<String> keys = contact.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        visibleContact.put(key, contact.opt(key));
                    } catch (Exception ignored) {
                    }
                }
                // An empty contact object shows a dialog with the job's contact_privacy_notice, or
                // a fixed notice when the job has none or it is empty.
                if (visibleContact.length() <= 0) {
                    String notice = job.optString("contact_privacy_notice", "");
                    if (notice.isEmpty()) {
                        notice = "اطلاعات تماس این آگهی پس از ورود یا طبق تنظیمات حریم خصوصی آگهی‌دهنده نمایش داده می‌شود.";
                    }
                    new AlertDialog.Builder(activity).setTitle("اطلاعات تماس").setMessage(notice).setPositiveButton("متوجه شدم", null).show();
                    return;
                }
                if (visibleContact.length() == 0) {
                    activity.showToast("اطلاعات تماس برای این آگهی منتشر نشده است.");
                    return;
                }
                // Parallel lists: index i of methodKeys and methodValues describe the same method,
                // in the contact object's key order, and that same index later picks the label and
                // the chosen item.
                ArrayList<String> methodKeys = new ArrayList<>();
                ArrayList<String> methodValues = new ArrayList<>();
                Iterator<String> visibleKeys = visibleContact.keys();
                while (visibleKeys.hasNext()) {
                    String methodKey = visibleKeys.next();
                    String value = visibleContact.optString(methodKey, "");
                    // These two keys are not methods: the extension is folded into the landline
                    // value and the instructions become the dialog message.
                    if ("landline_extension".equals(methodKey) || "instructions".equals(methodKey)) {
                        continue;
                    } else {
                        // An empty platform/chat value is replaced so the chat entry survives the
                        // emptiness test below instead of being dropped.
                        if (("platform".equals(methodKey) || "chat".equals(methodKey)) && value.isEmpty()) {
                            value = "native_chat";
                        }
                        if ("landline".equals(methodKey)) {
                            // Example: landline "0281234" with extension " 12 " becomes
                            // "0281234|ext=12"; only the extension is trimmed.
                            String extension = visibleContact.optString("landline_extension", "").trim();
                            if (!extension.isEmpty()) {
                                value = value + "|ext=" + extension;
                            }
                        }
                        // Any other key whose value reads as an empty string is left out of the
                        // chooser.
                        if (!value.isEmpty()) {
                            methodKeys.add(methodKey);
                            methodValues.add(value);
                        }
                    }
                }
                // Reached when every key was skipped or empty, e.g. a contact holding only
                // instructions.
                if (methodKeys.isEmpty()) {
                    activity.showToast("روش ارتباط قابل استفاده‌ای ثبت نشده است.");
                    return;
                }
                String[] labels = new String[methodKeys.size()];
                for (int i = 0; i < labels.length; i++) {
                    // Known keys get fixed labels; an unknown key is shown under its raw name.
                    String label = methodKeys.get(i);
                    if (label.equals("platform") || label.equals("chat")) {
                        label = "پیام کارنما";
                    } else if (label.equals("phone")) {
                        label = "تماس تلفنی";
                    } else if (label.equals("landline")) {
                        label = "تلفن ثابت";
                    } else if (label.equals("sms")) {
                        label = "ارسال پیامک";
                    } else if (label.equals("whatsapp")) {
                        label = "واتساپ";
                    } else if (label.equals("email")) {
                        label = "ارسال ایمیل با متن آماده";
                    } else if (label.equals("source")) {
                        label = "مشاهده و ارتباط در منبع آگهی";
                    }
                    labels[i] = label;
                }
                // contactContext is read at click time, so ItemPickListener gets whatever context
                // the activity holds when the chooser opens.
                JSONObject contactContext = activity.contactContext;
                String instructions = visibleContact.optString("instructions", "").trim();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("روش ارتباط");
                if (!instructions.isEmpty()) {
                    builder.setMessage("راهنمای تماس: " + instructions);
                }
                // Items are listed in labels order, so the picked index maps straight back into
                // methodKeys and methodValues.
                builder.setItems(labels, new ItemPickListener(activity, methodKeys, methodValues, contactContext)).setNegativeButton("بستن", null).show();
                return;
            }
            case 2: {
                JSONObject job = (JSONObject) this.primary;
                Button button = (Button) this.secondary;
                // optInt yields 0 when the job has no usable id, and that 0 is passed on.
                activity.onJobButtonClick(job.optInt("id"), button);
                return;
            }
            case 3: {
                String text = (String) this.primary;
                Button button = (Button) this.secondary;
                // Submits the stored string with the flag true; the default branch submits live
                // EditText text with false.
                activity.submitText(text, button, true);
                return;
            }
            case 4: {
                AlertDialog alertDialog = (AlertDialog) this.secondary;
                JSONObject job = (JSONObject) this.primary;
                // The dialog is dismissed first so it does not remain over the opened job.
                alertDialog.dismiss();
                activity.openJob(job, true);
                return;
            }
            case 5: {
                File file = (File) this.secondary;
                JSONObject resume = (JSONObject) this.primary;
                // The print job name uses display_name, with a fixed fallback word when the resume
                // lacks it.
                String jobName = "رزومه " + resume.optString("display_name", "کارجو");
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                // When the file no longer exists or the print service is unavailable, the click
                // does nothing.
                if (file.exists() && printManager != null) {
                    if (jobName == null) {
                        jobName = "رزومه کارنما";
                    }
                    printManager.print(jobName, new PdfPrintAdapter(file, jobName), new PrintAttributes.Builder().build());
                    return;
                }
                return;
            }
            case 6: {
                String address = (String) this.secondary;
                JSONObject job = (JSONObject) this.primary;
                activity.openContact("email", address, job);
                return;
            }
            case 7: {
                Button button = (Button) this.primary;
                TextView statusView = (TextView) this.secondary;
                // Three checks run in order, each ending in a toast: a logged-in session,
                // ai.image_enabled in initData, and an uploaded face photo id above 0.
                if (!activity.session.isLoggedIn()) {
                    activity.showToast("برای ساخت عکس حرفه‌ای وارد حساب شوید.");
                    return;
                }
                JSONObject siteConfig = activity.initData;
                JSONObject aiConfig = siteConfig == null ? null : siteConfig.optJSONObject("ai");
                if (aiConfig == null || !aiConfig.optBoolean("image_enabled", false)) {
                    activity.showToast("اتصال تولید تصویر هوش مصنوعی در مدیریت سایت فعال نیست.");
                    return;
                }
                if (activity.facePhotoAttachmentId <= 0) {
                    activity.showToast("ابتدا عکس اصلی چهره را بارگذاری کنید.");
                    return;
                }
                // A failed put still sends the request with the keys added so far; category fields
                // are added only when getPrimaryCategory returns one.
                JSONObject request = new JSONObject();
                try {
                    request.put("source_attachment_id", activity.facePhotoAttachmentId);
                    JSONObject category = activity.getPrimaryCategory();
                    if (category != null) {
                        request.put("category_key", category.optString("primary_key", ""));
                        request.put("specialty", category.optString("primary_label", ""));
                    }
                } catch (Exception ignored) {
                }
                // The original label, the disabled button and the status view are all handed to
                // PdfResponseHandler; the button stays disabled, blocking a second request from
                // it.
                String originalText = button.getText().toString();
                button.setEnabled(false);
                button.setText("در حال ساخت عکس حرفه‌ای...");
                statusView.setText("هوش مصنوعی در حال حفظ چهره و ساخت تصویر متناسب با محیط کار است...");
                statusView.setTextColor(ColorPalette.orangeColor);
                activity.api.post("assistant/profile-photo", request, new PdfResponseHandler(activity, button, originalText, statusView, 1));
                return;
            }
            default: {
                EditText editText = (EditText) this.primary;
                Button button = (Button) this.secondary;
                activity.submitText(editText.getText().toString(), button, false);
                return;
            }
        }
    }
}
