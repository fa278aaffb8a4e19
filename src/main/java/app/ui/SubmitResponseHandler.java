/*
 * Response callback for two submit flows that updates the submit button and reports the outcome.
 * Mode 0 handles sending an application or, when fromDashboard is set, an invitation to cooperate.
 * Any other mode handles saving an edited ad or creating a new one. On success in that mode it
 * clears cached list data, resets navigation to screen 3, and for a new ad with a valid
 * checkout_url posts ActionRunnable2 with that URL.
 */
package app.ui;

import android.widget.Button;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

public final class SubmitResponseHandler implements ResponseCallback {

    public final int mode;
    public final MainActivity activity;
    public final Button submitButton;
    public final boolean fromDashboard;

    public SubmitResponseHandler(MainActivity activity, Button submitButton, boolean fromDashboard, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.submitButton = submitButton;
        this.fromDashboard = fromDashboard;
    }

    @Override
    public final void onResponse(int statusCode, String body, final String errorMessage) {
        boolean fromDashboard = this.fromDashboard;
        Button button = this.submitButton;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                String message = "";
                // Any 2xx status counts as success; for example 201 succeeds and 304 falls through
                // to the failure branch.
                if (statusCode >= 200 && statusCode < 300) {
                    try {
                        message = new JSONObject(body).optString("message", "").trim();
                    } catch (Exception e) {
                        // the server message is optional; the default text is used instead
                    }
                    button.setText(fromDashboard ? "دعوت همکاری ارسال شد" : "درخواست ارسال شد");
                    // The invitation flow ignores any server message and always shows its fixed
                    // text. On success the button's enabled state is left unchanged.
                    if (fromDashboard) {
                        activity.showMessage("دعوت به همکاری برای کارجو با موفقیت ارسال شد.");
                        return;
                    }
                    activity.showMessage(MainActivity.firstNonEmpty(message, "درخواست و رزومه حرفه\u200cای شما با موفقیت ارسال شد."));
                    return;
                }
                // On failure the button is re-enabled and its original label restored so the user
                // can retry. errorMessage is preferred, with a flow-specific default shown when it
                // is empty.
                button.setEnabled(true);
                button.setText(fromDashboard ? "ارسال دعوت همکاری" : "ارسال رزومه");
                activity.showMessage(MainActivity.firstNonEmpty(errorMessage,
                        fromDashboard ? "ارسال دعوت به همکاری انجام نشد." : "ارسال درخواست انجام نشد."));
                return;
            default:
                // In this mode the button is re-enabled and relabelled for both outcomes.
                button.setEnabled(true);
                button.setText(fromDashboard ? "ذخیره تغییرات" : "ثبت آگهی");
                if (statusCode < 200 || statusCode >= 300) {
                    activity.showMessage(errorMessage);
                } else {
                    // Every list cache that could reflect the ad change is dropped before the
                    // dashboard screen is shown again.
                    activity.prefs.edit()
                            .remove("dashboard_cache")
                            .remove("my_ads_cache")
                            .remove("applications_received_cache")
                            .remove("applications_sent_cache")
                            .remove("recommendations_cache")
                            .apply();
                    try {
                        String checkoutUrl = new JSONObject(body).optString("checkout_url", "");
                        // The checkout URL only changes the text for a new ad; when editing, the
                        // saved-changes text is shown regardless.
                        activity.showMessage(fromDashboard
                                ? "تغییرات آگهی ذخیره شد."
                                : MainActivity.isValidUrl(checkoutUrl)
                                        ? "آگهی ثبت شد؛ برای تکمیل انتشار به پرداخت امن سایت منتقل می\u200cشوید."
                                        : "آگهی با موفقیت ثبت شد و در داشبورد قابل پیگیری است.");
                        // Navigation is reset before showScreen(3), so the screen starts at the
                        // first page and offset with no back history.
                        activity.currentPage = 0;
                        activity.backStack.clear();
                        activity.listOffset = 0;
                        activity.showScreen(3);
                        if (!fromDashboard && MainActivity.isValidUrl(checkoutUrl)) {
                            // The checkout step runs 350 ms later on mainHandler, after the screen
                            // change above.
                            activity.mainHandler.postDelayed(
                                    new ActionRunnable2(activity, checkoutUrl, 0),
                                    (long) 350);
                        }
                    } catch (Exception e) {
                        // A success body that is not JSON still counts as saved. A shorter message
                        // is shown and the same navigation reset runs, but no checkout step is
                        // posted.
                        activity.showMessage(
                                fromDashboard
                                        ? "تغییرات ذخیره شد."
                                        : "آگهی ثبت شد و در داشبورد قابل پیگیری است.");
                        activity.currentPage = 0;
                        activity.backStack.clear();
                        activity.listOffset = 0;
                        activity.showScreen(3);
                    }
                }
        }
    }
}
