/*
 * Applies a refreshed "me" profile to the profile screen. Each response is matched against the
 * request id current when it was sent, so after the id changes or the user leaves screen 4 the
 * response is dropped. On success the body is cached and shown. A 401 ends the session, and other
 * failures show an error only when no cached profile is already on screen.
 */
package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public final class ProfileRefreshResponseHandler implements ResponseCallback {

    public final MainActivity activity;
    public final int requestId;
    public final boolean shownFromCache;

    public ProfileRefreshResponseHandler(int requestId, MainActivity activity, boolean shownFromCache) {
        this.activity = activity;
        this.requestId = requestId;
        this.shownFromCache = shownFromCache;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        // Ignore stale responses or when the profile screen is no longer shown.
        if (activity.profileRequestId != requestId || activity.currentScreen != 4) return;
        if (status >= 200 && status < 300) {
            try {
                JSONObject profile = new JSONObject(body);
                // The cache is written only after the body parses, so unreadable JSON never
                // replaces a good cached profile.
                activity.prefs.edit().putString("me_cache", body).apply();
                activity.showProfile(profile);
            } catch (Exception e) {
                activity.showToast("پروفایل تازه قابل خواندن نبود؛ اطلاعات قبلی باقی ماند.");
            }
        } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            activity.clearSession();
            activity.showLogin("نشست شما منقضی شده است.");
        } else if (!shownFromCache) {
            activity.showErrorState(MainActivity.firstNonEmpty(error, "پروفایل موقتاً در دسترس نیست."));
        }
    }
}
