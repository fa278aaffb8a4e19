/*
 * Click handler whose mode picks one of three actions on the activity. Mode 0 switches to tab 3,
 * shows a loading message and requests the dashboard. Mode 1 switches to tab 3, renders any cached
 * recommendations and then refreshes them from the network. Any other mode opens the menu.
 */
package app.ui;

import android.view.View;

import ir.qazvinjobs.mobile.MainActivity;

public final class ActionClickListener3 implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;

    public ActionClickListener3(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.selectTab(3);
                activity.showLoading("در حال دریافت بانک رزومه\u200cها...");
                activity.api.get("dashboard", new ApiResponseHandler(activity, 0));
                return;
            case 1:
                activity.selectTab(3);
                String cachedJson = activity.prefs.getString("recommendations_cache", "");
                String storedJson = activity.api.getCachedBody("recommendations?per_page=12");
                // The preference cache is tried before the API's stored body for the same request;
                // firstNonEmpty combines the two.
                String recommendationsJson = MainActivity.firstNonEmpty(cachedJson, storedJson);
                // true when cached recommendations could already be shown
                boolean hasCachedContent = !recommendationsJson.isEmpty() && activity.renderRecommendations(recommendationsJson);
                // The loading message appears only when nothing could be rendered from cache, so
                // cached items stay visible while the refresh runs. The flag is also passed on to
                // CacheResponseHandler.
                if (!hasCachedContent) {
                    activity.showLoading("در حال آماده\u200cسازی پیشنهادها...");
                }
                activity.api.get("recommendations?per_page=12", new CacheResponseHandler(0, activity, hasCachedContent));
                return;
            default:
                activity.showMenu();
                return;
        }
    }
}
