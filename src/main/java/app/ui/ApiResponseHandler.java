/*
 * Turns the result of an HTTP request into a screen update, with the reaction picked by the
 * integer kind fixed at construction. Each branch first tests for a 2xx status. The list branches
 * (0, 1 and the default) parse a JSON object, fill a scroll view with a section header and one
 * card per array element, and pass it to showScreen. The other branches show a toast, clear cached
 * data, reload a list, start AI resume generation or open an editor. The handler holds only the
 * activity and kind, so every state change happens on MainActivity.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.ScrollView;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseHandler implements ResponseCallback {
    public final MainActivity activity;
    /**
     * Selects the branch in onResponse: 0 builds resume cards from resume_bank, 1 job cards from
     * items, 2 clears caches and refreshes, 3 resets the story draft, 4 fetches profile data
     * before AI generation, 5 opens a job editor, 6 reloads ads after a deletion, and any other
     * value builds notification rows.
     */
    public final int kind;

    public ApiResponseHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Success is any code from 200 to 299. Other codes show the supplied error text as is, except
     * in case 3, which falls back to a fixed message through firstNonEmpty.
     */
    @Override
    public final void onResponse(int code, String body, String error) {
        switch (kind) {
            case 0: {
                if (code >= 200 && code < 300) {
                    try {
                        // optJSONArray gives null when resume_bank is missing or not an array, and
                        // the emptiness check below treats that like an empty list. A body that is
                        // not a JSON object throws here and lands in the catch.
                        JSONArray items = new JSONObject(body).optJSONArray("resume_bank");
                        ScrollView scroll = activity.createScrollView();
                        MarginLinearLayout list = activity.createListLayout();
                        // The list fills the scroll view's width and grows with its content so it
                        // can scroll.
                        scroll.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        list.addView(activity.createSectionHeader("بانک رزومه‌های منطبق", "رزومه‌های مرتبط با آگهی‌های شما"), ColorPalette.createMatchWrapParams());
                        // An empty result shows a message instead of cards, and its button runs
                        // MenuActionListener action 12.
                        if (items == null || items.length() == 0) {
                            list.addView(activity.createMessageView("رزومه منطبق تازه‌ای وجود ندارد.", "درخواست‌ها", new MenuActionListener(activity, 12)), ColorPalette.createMatchWrapParams());
                        } else {
                            for (int i = 0; i < items.length(); i++) {
                                // optJSONObject yields null for elements that are not objects, so
                                // those entries are skipped rather than failing the list; for
                                // example [{...}, 5, {...}] gives two cards.
                                JSONObject item = items.optJSONObject(i);
                                if (item != null) {
                                    list.addView(activity.createResumeCard(item), ColorPalette.createMatchWrapParams());
                                }
                            }
                        }
                        // The screen is swapped only after every card is built, so an exception
                        // partway through keeps the current screen and shows the error text
                        // instead.
                        activity.showScreen(scroll);
                    } catch (Exception ignored) {
                        activity.showError("بانک رزومه‌ها قابل خواندن نیست.");
                    }
                } else {
                    // Failed codes pass the error text from the caller straight through.
                    activity.showError(error);
                }
                return;
            }
            case 1: {
                if (code >= 200 && code < 300) {
                    try {
                        JSONArray items = new JSONObject(body).optJSONArray("items");
                        ScrollView scroll = activity.createScrollView();
                        MarginLinearLayout list = activity.createListLayout();
                        scroll.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        list.addView(activity.createSectionHeader("آگهی‌های ذخیره‌شده", "فرصت‌هایی که برای بعد نگه داشته‌اید"), ColorPalette.createMatchWrapParams());
                        if (items == null || items.length() == 0) {
                            list.addView(activity.createMessageView("هنوز آگهی‌ای ذخیره نکرده‌اید.", "جستجوی آگهی", new MenuActionListener(activity, 7)), ColorPalette.createMatchWrapParams());
                        } else {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                if (item != null) {
                                    MarginLinearLayout card = activity.createJobCard(item);
                                    try {
                                        // Gives each job card an 8 dp top margin. If this throws,
                                        // the partly built list is never shown and the same
                                        // message as a parse failure appears.
                                        ColorPalette.setMarginsDp(card, 0, 8, 0, 0, activity);
                                    } catch (Exception ignored) {
                                        activity.showError("فهرست علاقه‌مندی‌ها قابل خواندن نیست.");
                                        return;
                                    }
                                    list.addView(card, ColorPalette.createMatchWrapParams());
                                }
                            }
                        }
                        activity.showScreen(scroll);
                        return;
                    } catch (Exception ignored) {
                        activity.showError("فهرست علاقه‌مندی‌ها قابل خواندن نیست.");
                        return;
                    }
                }
                activity.showError(error);
                return;
            }
            case 2: {
                // The toast uses the same 2xx test as the block below: the error text on failure,
                // a fixed confirmation on success.
                activity.showToast((code < 200 || code >= 300) ? error : "وضعیت بروزرسانی شد.");
                if (code >= 200 && code < 300) {
                    // Five cached entries are removed in one edit before refreshDashboard is
                    // called. apply writes to disk later, but the in-memory preferences already
                    // lack the keys.
                    activity.prefs.edit().remove("dashboard_cache").remove("my_ads_cache").remove("applications_received_cache").remove("applications_sent_cache").remove("recommendations_cache").apply();
                    activity.refreshDashboard();
                    return;
                }
                return;
            }
            case 3: {
                if (code >= 200 && code < 300) {
                    activity.showToast("استوری شما منتشر شد ✓");
                    // The draft is cleared only on success, so a failed publish leaves
                    // storyDraftId and storyDraftText intact for another attempt.
                    activity.storyDraftId = 0;
                    activity.storyDraftText = "";
                    activity.loadStories(true);
                    return;
                }
                activity.showToast(MainActivity.firstNonEmpty(error, "انتشار استوری انجام نشد."));
                return;
            }
            case 4: {
                if (code >= 200 && code < 300) {
                    // When parseJsonObject yields null, and for any non-2xx code, this branch
                    // returns without showing anything to the user.
                    JSONObject data = MainActivity.parseJsonObject(body);
                    if (data != null) {
                        JSONObject resume = data.optJSONObject("resume");
                        if (resume == null) {
                            // A missing resume object becomes an empty one, so every resume field
                            // read below falls back to an empty string.
                            resume = new JSONObject();
                        }
                        Integer.toHexString(MainActivity.joinProfileFields(data.optString("first_name", ""), data.optString("last_name", ""), data.optString("phone", ""), data.optString("email", ""), data.optString("location", ""), data.optString("address", ""), resume.optString("study_field", ""), resume.optString("education_level", ""), resume.optString("resume_level", ""), resume.optString("job_desc", ""), resume.optString("resume_headline", ""), resume.optString("job_family", ""), resume.optString("career_level", ""), resume.optString("professional_summary", ""), resume.optString("skills", ""), resume.optString("work_experience", ""), resume.optString("education_details", ""), resume.optString("certificates", ""), resume.optString("languages", ""), resume.optString("software_skills", ""), resume.optString("projects", ""), resume.optString("achievements", ""), resume.optString("preferred_job_type", ""), resume.optString("preferred_workplace", ""), resume.optString("preferred_salary", ""), resume.optString("availability", ""), resume.optString("travel_readiness", ""), resume.optString("driving_license", ""), resume.optString("portfolio_url", ""), resume.optString("linkedin_url", ""), resume.optString("profile_photo_url", "")).hashCode());
                        // Starts AI resume generation with id 0 and a null argument, and sends its
                        // result to a BillingCallbackHandler.
                        activity.generateAiResume(0, null, new BillingCallbackHandler(activity));
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                if (code >= 200 && code < 300) {
                    try {
                        JSONObject job = new JSONObject(body).optJSONObject("job");
                        if (job == null) {
                            // A body that lacks a job object is turned into an exception, so it
                            // reaches the same catch and message as malformed JSON.
                            throw new JSONException("job");
                        }
                        activity.showJobEditor(job);
                        return;
                    } catch (Exception ignored) {
                        activity.showError("اطلاعات آگهی برای ویرایش قابل خواندن نیست.");
                        return;
                    }
                }
                activity.showError(error);
                return;
            }
            case 6: {
                if (code >= 200 && code < 300) {
                    activity.showToast("آگهی حذف شد.");
                    // On success the owner's ad list is reloaded. On failure the list is left
                    // alone and only the error text is toasted.
                    activity.reloadMyAds();
                    return;
                }
                activity.showToast(error);
                return;
            }
            default: {
                // Every kind outside 0 to 6 ends here. It builds notification rows from items with
                // the same empty-list and skip rules as the other lists.
                if (code >= 200 && code < 300) {
                    try {
                        JSONArray items = new JSONObject(body).optJSONArray("items");
                        ScrollView root = activity.createScrollView();
                        MarginLinearLayout content = activity.createListLayout();
                        root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        content.addView(activity.createSectionHeader("اعلان‌ها", "تازه‌ترین رویدادهای حساب شما"), ColorPalette.createMatchWrapParams());
                        if (items == null || items.length() == 0) {
                            // The empty-state button runs MenuActionListener action 11.
                            content.addView(activity.createMessageView("اعلان جدیدی ندارید.", "بازگشت", new MenuActionListener(activity, 11)), ColorPalette.createMatchWrapParams());
                        } else {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                if (item != null) {
                                    content.addView(activity.createNotificationRow(item), ColorPalette.createMatchWrapParams());
                                }
                            }
                        }
                        activity.showScreen(root);
                        return;
                    } catch (Exception ignored) {
                        activity.showError("اعلان‌ها قابل خواندن نیستند.");
                        return;
                    }
                }
                activity.showError(error);
                return;
            }
        }
    }
}
