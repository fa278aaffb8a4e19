/*
 * Turns one click on an ad or job-application view into a single user action, chosen by a fixed
 * integer code. Each instance is created with the code, the owning MainActivity and the JSON
 * record for the ad or application. When the view is clicked, onClick switches on the code and
 * either calls a MainActivity method, starts a network request, queues a background story task or
 * builds an AlertDialog from the record's fields. The listener never changes its own state, so one
 * instance can be clicked any number of times and repeats the same action with the same record.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One listener type serves many buttons: the integer code decides the behaviour, so the code given
 * at construction must match the button the listener is attached to.
 */
public final class AdActionListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; codes 0 to 17 have their own branches, and any other
     * value, negative ones included, falls to the default branch.
     */
    public final int actionCode;

    /**
     * Every branch works through this activity, for dialogs, messages, navigation, preferences and
     * the api client.
     */
    public final MainActivity activity;

    /**
     * The ad or application record the action works on; only the chat branch for code 1 checks it
     * for null before reading fields from it.
     */
    public final JSONObject ad;

    public AdActionListener(final int actionCode, final MainActivity activity, final JSONObject ad) {
        this.actionCode = actionCode;
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public final void onClick(View view) {
        // Each case ends with break or return, so exactly one action runs per click.
        switch (this.actionCode) {
            case 0:
                // The user cannot close this dialog. It is passed to StoryShareTask, which runs on
                // StoryShare.executor.
                AlertDialog dialog = new AlertDialog.Builder(
                        this.activity
                    ).setTitle("ساخت استوری آگهی"
                    ).setMessage(
                        "قالب استاندارد ۱۰۸۰×۱۹۲۰ آریاکار در حال آماده\u200cسازی است..."
                    ).setView(
                        new ProgressBar(
                            this.activity
                        )
                    ).setCancelable(false).create();
                dialog.show();
                StoryShare.executor.execute(
                    new StoryShareTask(
                        this.activity,
                        ad,
                        dialog
                    )
                );
                break;
            case 1:
                // With no record there is nothing to open a chat for, so a message is shown
                // instead.
                if (ad == null) {
                    this.activity.showMessage("چت این آگهی در دسترس نیست.");
                    return;
                }
                // Any exception thrown while opening the chat is caught and shown as the same
                // message as a missing record, so the click never crashes the activity.
                try {
                    this.activity.openChat(ad, true);
                    return;
                } catch (Exception unused) {
                    this.activity.showMessage("چت این آگهی در دسترس نیست.");
                    return;
                }
            case 2:
                this.activity.openJob(
                    ad.optInt("id"),
                    ad
                );
                break;
            case 3:
                // opt lookups return 0 when the record has no id, so the request still goes out
                // with id 0.
                int jobId = ad.optInt("id");
                // The mode is switched and a loading message shown before the request starts, so
                // the user sees progress while the edit data loads; ApiResponseHandler with code 5
                // handles the response.
                this.activity.setMode(3);
                this.activity.showLoading("در حال آماده\u200cسازی ویرایش آگهی...");
                this.activity.api.get(
                    ViewUtils.appendInt(
                        jobId,
                        "jobs/"
                    ),
                    new ApiResponseHandler(
                        this.activity,
                        5
                    )
                );
                break;
            case 4:
                // Only the positive button acts; it hands the record to AdDialogClickListener with
                // code 0, while the negative button has no listener and only dismisses the dialog.
                new AlertDialog.Builder(this.activity
                    ).setTitle("حذف آگهی"
                    ).setMessage(
                            "آگهی «" + ad.optString("title", "آگهی") + "» به زباله\u200cدان منتقل شود؟"
                    ).setNegativeButton("انصراف", null
                    ).setPositiveButton("حذف", 
                        new AdDialogClickListener(
                            this.activity,
                            ad,
                            0
                        )
                    ).show();
                break;
            case 5:
                // The bump and promote actions share runJobAction and differ only in the action
                // name and the success message passed along.
                this.activity.runJobAction(
                    ad.optInt("id"),
                    "bump",
                    "آگهی نردبان شد و دوباره در نتایج بالاتر قرار گرفت.");
                break;
            case 6:
                this.activity.runJobAction(
                    ad.optInt("id"),
                    "promote",
                    "آگهی ویژه شد و نشان ویژه دریافت کرد.");
                break;
            case 7:
                // Every value uses an opt default, so a record missing any field still yields a
                // full stats text, with 0 counts and a non-featured status.
                String title = this.ad.optString("title", "آگهی");
                int views = this.ad.optInt("views", 0);
                int applications = this.ad.optInt("applications", 0);
                int bumpCount = this.ad.optInt("bump_count", 0);
                boolean featured = this.ad.optBoolean("featured", false);
                String featuredUntil = this.ad.optString("featured_until_human", "");
                String statusText = MainActivity.describeStatus(this.ad.optString("status", ""));
                StringBuilder stats = new StringBuilder("وضعیت: ");
                stats.append(statusText);
                stats.append("\nبازدید: ");
                stats.append(views);
                stats.append("\nرزومه / درخواست: ");
                stats.append(applications);
                stats.append("\nتعداد نردبان: ");
                stats.append(bumpCount);
                stats.append("\nوضعیت ویژه: ");
                stats.append(featured ? "فعال" : "غیرفعال");
                // The end date is added only for a featured ad that has one; for example featured
                // true with featured_until_human "X" ends the line with " (X)", while featured
                // false leaves it with no date.
                if (featured && !featuredUntil.isEmpty()) {
                    ViewUtils.appendThree(
                        stats,
                        " (",
                        featuredUntil,
                        ")"
                    );
                }
                new AlertDialog.Builder(
                    this.activity
                ).setTitle(
                    "آمار «" + title + "»"
                ).setMessage(stats.toString()
                ).setPositiveButton(
                    "بستن",
                    null
                ).show();
                break;
            case 8:
                this.activity.openChat(
                    ad,
                    true
                );
                break;
            case 9:
                this.activity.showApplicationDetails(ad);
                break;
            case 10:
                this.activity.openJob(
                    ad.optInt("id"),
                    ad
                );
                break;
            case 11:
                // The clicked view is cast to TextView, so a listener with code 11 must be
                // attached to a TextView or the cast throws ClassCastException.
                this.activity.handleApplicationButton(
                    ad,
                    (TextView) view
                );
                break;
            case 12:
                // The employer path loads the applicant's resume through the api; other roles open
                // the resume_url stored on the record directly.
                if (this.activity.role.equals("employer")) {
                    if (!this.activity.role.equals("employer")) {
                        this.activity.openApplication(ad);
                    } else {
                        int applicationId = ad.optInt("id", 0);
                        // An id of 0 or less, including a missing id that defaults to 0, stops
                        // here with a message and no request.
                        if (applicationId <= 0) {
                            this.activity.showMessage("شناسه درخواست معتبر نیست.");
                        } else {
                            this.activity.setMode(3);
                            // Each application gets its own preferences key; id 42 gives
                            // "applicant_resume_cache_42", and the same key is handed to
                            // ResumeResponseHandler along with the record.
                            String cacheKey = "applicant_resume_cache_" + applicationId;
                            String cachedResume = this.activity.prefs.getString(cacheKey, "");
                            // Show the cached resume first, if any, while the fresh copy loads
                            boolean shownFromCache;
                            if (!cachedResume.isEmpty()) {
                                // The result of showCachedResume is passed to the response handler
                                // so it knows whether cached content is already on screen; with no
                                // cache the flag is false and a loading message is shown instead.
                                shownFromCache = this.activity.showCachedResume(cachedResume, ad);
                            } else {
                                this.activity.showLoading("در حال آماده\u200cسازی رزومه حرفه\u200cای کارجو...");
                                shownFromCache = false;
                            }
                            this.activity.api.get(
                                "applications/" + applicationId + "/resume",
                                new ResumeResponseHandler(
                                    this.activity,
                                    ad,
                                    cacheKey,
                                    shownFromCache
                                )
                            );
                        }
                    }
                } else {
                    String resumeUrl = ad.optString("resume_url", "");
                    // An empty or missing resume_url means no resume was submitted, so a message
                    // is shown instead of opening a link.
                    if (resumeUrl.isEmpty()) {
                        this.activity.showMessage("رزومه\u200cای برای این درخواست ثبت نشده است.");
                    } else {
                        this.activity.openUrl(resumeUrl);
                    }
                }
                break;
            case 13:
                this.activity.openApplication(ad);
                break;
            case 14:
                this.activity.openChat(
                    ad,
                    true
                );
                break;
            case 15:
                // Labels and keys are parallel arrays: the item the user picks by index in the
                // dialog is looked up in stageKeys at the same index, which SelectionClickListener
                // receives together with code 0.
                String[] stageLabels = {
                    "در انتظار بررسی",
                    "رزومه بررسی شد",
                    "فهرست منتخب",
                    "دعوت به مصاحبه",
                    "آزمون و ارزیابی",
                    "پیشنهاد همکاری",
                    "استخدام شد",
                    "بانک استعداد",
                    "رد شد"
                };
                // This list has nine stages and leaves out withdrawn, so the dialog cannot move an
                // application into that state.
                String[] stageKeys = {
                    "pending",
                    "reviewed",
                    "shortlisted",
                    "interview",
                    "assessment",
                    "offered",
                    "hired",
                    "talent_pool",
                    "rejected"
                };
                new AlertDialog.Builder(this.activity
                        ).setTitle(
                                "مرحله فعلی: " + ad.optString("status_label", "")
                        ).setItems(
                            stageLabels,
                            new SelectionClickListener(
                                this.activity,
                                ad,
                                stageKeys,
                                0
                            )
                        ).setNegativeButton("انصراف", null
                        ).show();
                break;
            case 16:
                this.activity.showApplicationDetails(ad);
                break;
            case 17:
                // A missing or non-array status_history gives null, which skips the loop and leads
                // to the empty-history message below.
                JSONArray history = this.ad.optJSONArray("status_history");
                StringBuilder historyText = new StringBuilder();
                if (history != null) {
                    // Newest entries first
                    for (int i = history.length() - 1; i >= 0; i--) {
                        JSONObject entry = history.optJSONObject(i);
                        // Entries that are not JSON objects are skipped without adding a bullet.
                        if (entry != null) {
                            historyText.append("• ");
                            String status = entry.optString("status", "");
                            String[] statusKeys = {
                                "pending",
                                "reviewed",
                                "shortlisted",
                                "interview",
                                "assessment",
                                "offered",
                                "hired",
                                "talent_pool",
                                "rejected",
                                "withdrawn"
                            };
                            String[] statusLabels = {
                                "در انتظار بررسی",
                                "رزومه بررسی شد",
                                "فهرست منتخب",
                                "دعوت به مصاحبه",
                                "آزمون و ارزیابی",
                                "پیشنهاد همکاری",
                                "استخدام شد",
                                "بانک استعداد",
                                "رد شده",
                                "انصراف کارجو"
                            };
                            // Linear search through the ten keys; a match replaces the raw status
                            // with its label, for example "hired" matches at k 6, while an unknown
                            // status falls through after k reaches 10 and is shown unchanged.
                            int k = 0;
                            while (true) {
                                if (k >= 10) {
                                    break;
                                }
                                if (statusKeys[k].equals(status)) {
                                    status = statusLabels[k];
                                    break;
                                }
                                k++;
                            }
                            historyText.append(status);
                            historyText.append("\n");
                            historyText.append(entry.optString("changed_at", ""));
                            historyText.append("\n\n");
                        }
                    }
                }
                // An empty builder means no usable entries were found, whether the array was
                // missing, empty or held only non-object entries.
                if (historyText.length() == 0) {
                    historyText.append("هنوز سابقه\u200cای برای تغییر مرحله ثبت نشده است.");
                }
                // Each part becomes an empty string when its field is missing or empty, and the
                // joined summary is added above the history only when it is not empty.
                String summary = MainActivity.joinNonEmpty(!ad.optString("ats_interview_at", "").isEmpty() ? "مصاحبه: " + ad.optString("ats_interview_at", "") : "", !ad.optString("ats_followup_at", "").isEmpty() ? 
                            "پیگیری: " + ad.optString("ats_followup_at", "")
                        : "", !ad.optString("ats_assigned_name", "").isEmpty() ? 
                            "مسئول: " + ad.optString("ats_assigned_name", "")
                        : "");
                new AlertDialog.Builder(
                    this.activity
                ).setTitle("تاریخچه پرونده استخدام"
                ).setMessage((!summary.isEmpty() ? summary.concat("\n\n") : "") + historyText.toString()
                ).setPositiveButton("بستن", null).show();
                break;
            default:
                // Any code outside 0 to 17 withdraws the application, sending the record's id with
                // the status "withdrawn".
                this.activity.updateApplicationStatus(
                    ad.optInt("id"),
                    "withdrawn"
                );
                break;
        }
    }
}
