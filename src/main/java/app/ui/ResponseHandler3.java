/*
 * Handles HTTP results for five kinds of request. The kind is fixed at construction, and target
 * and payload are cast to the types that kind needs. Every branch treats status 200 through 299 as
 * success. Kinds 1 to 3 update a MainActivity: a story-choice dialog, the job cache and matching
 * score, and the employer's ads box. The default kind records the push token that the server
 * accepted.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseHandler3 implements ResponseCallback {

    /**
     * Any kind outside 0 to 3 falls to the default branch, so target must then be
     * SharedPreferences and payload a String, or the casts throw ClassCastException.
     */
    public final int kind; // 0 purchase check, 1 story ad picker, 2 job details, 3 my ads list, others FCM registration
    public final Object target;
    public final Object payload;

    public ResponseHandler3(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        switch (kind) {
            case 0:
                // Kind 0: any 2xx confirms through result.a(). Otherwise valueMapper receives
                // either a fixed message or the server error, depending on StringsKt.isBlank(error).
                kotlin.jvm.functions.Function0 result = (kotlin.jvm.functions.Function0) target;
                kotlin.jvm.functions.Function1 valueMapper = (kotlin.jvm.functions.Function1) payload;
                if (status >= 200 && status < 300) {
                    result.invoke();
                } else {
                    valueMapper.invoke(kotlin.text.StringsKt.isBlank(error) ? "تأیید خرید در سرور ناموفق بود." : error);
                }
                break;
            case 1:
                final MainActivity mainActivity = (MainActivity) target;
                final ProgressDialog progressDialog = (ProgressDialog) payload;
                // The progress dialog is dismissed before the status check, so it closes on
                // success, on failure and on unreadable JSON alike.
                progressDialog.dismiss();

                if (status >= 200 && status < 300) {
                    try {
                        JSONArray items = new JSONObject(body).optJSONArray("items");
                        final ArrayList<String> itemNames = new ArrayList<>();
                        final ArrayList<Integer> itemIds = new ArrayList<>();
                        // The fixed first choice always has id 0, so server items start at index 1
                        // in both lists; for example, two server items give three choices with ids
                        // 0, then the two server ids.
                        itemNames.add("استوری شخصی با تصویر دلخواه");
                        itemIds.add(0);

                        if (items != null) {
                            for (int j = 0; j < items.length(); j++) {
                                JSONObject item = items.optJSONObject(j);
                                // Non-object entries are skipped in both lists together, so names
                                // and ids keep the same length; an item without an id gets 0, the
                                // same id as the fixed first choice.
                                if (item != null) {
                                    itemNames.add(item.optString("title", "آگهی من"));
                                    itemIds.add(item.optInt("id", 0));
                                }
                            }
                        }

                        new AlertDialog.Builder(mainActivity)
                                .setTitle("نوع استوری را انتخاب کنید")
                                .setItems(itemNames.toArray(new String[0]), new SelectionClickListener(mainActivity, itemIds, itemNames, 1))
                                .setNegativeButton("انصراف", null)
                                .show();

                    } catch (Exception e) {
                        // Any parse failure, including a body that is not JSON, shows one fixed
                        // message instead of the dialog.
                        mainActivity.showMessage("فهرست آگهی‌ها قابل خواندن نیست.");
                    }
                } else {
                    mainActivity.showMessage(MainActivity.firstNonEmpty(error, "آگهی‌های شما دریافت نشد."));
                }
                break;
            case 2:
                final MainActivity mainActivity2 = (MainActivity) target;
                final JSONObject targetJob = (JSONObject) payload;

                if (status >= 200 && status < 300) {
                    try {
                        JSONObject jobObj = new JSONObject(body).optJSONObject("job");
                        if (jobObj != null) {
                            // The job is stored twice, in memory keyed by id and in preferences
                            // under job_cache_ plus the id; a job with no id is stored under 0.
                            mainActivity2.jobCache.put(jobObj.optInt("id"), jobObj);
                            mainActivity2.prefs.edit().putString("job_cache_" + jobObj.optInt("id"), jobObj.toString()).apply();

                            int score = MainActivity.matchingScore(jobObj);
                            // The score is written onto the job object the caller passed, not the
                            // fetched one, and only when it is positive.
                            if (score > 0) {
                                targetJob.put("matching_score", score);
                            }

                            // A redraw is posted to the main handler only while the activity is in
                            // the foreground on tab 0, sub-tab 0.
                            if (mainActivity2.foreground && mainActivity2.currentTab == 0 && mainActivity2.currentSubTab == 0) {
                                mainActivity2.mainHandler.post(new FontCallback(mainActivity2, 3));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;
            case 3:
                final MainActivity mainActivity3 = (MainActivity) target;
                final MarginLinearLayout adsBox = (MarginLinearLayout) payload;
                // Results that arrive after the user has left tab 3, or whose role is no longer
                // employer, are dropped entirely, including the cache write.
                if (mainActivity3.currentTab == 3 && "employer".equals(mainActivity3.role)) {
                    if (status >= 200 && status < 300) {
                        mainActivity3.prefs.edit().putString("my_ads_cache", body).apply();
                        mainActivity3.renderMyAds(adsBox, body);
                    } else if (adsBox.getChildCount() == 1 && adsBox.getChildAt(0) instanceof LinearLayout) {
                        adsBox.removeAllViews();
                        adsBox.addView(mainActivity3.createMessageView("آگهی‌ها موقتاً قابل دریافت نیستند."), ColorPalette.createMatchWrapParams());
                    }
                }
                break;

            default:
                SharedPreferences sharedPrefs = (SharedPreferences) target;
                String fcmToken = (String) payload;

                if (status >= 200 && status < 300) {
                    // Only a successful registration stores the token under fcm_registered; a
                    // failure leaves the previous value unchanged.
                    sharedPrefs.edit().putString("fcm_registered", fcmToken).apply();
                }
                break;
        }
    }
}
