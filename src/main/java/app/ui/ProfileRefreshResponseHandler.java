package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

/**
 * Applies a refreshed profile. A newer request or a logout changes profileRequestId, so this reply
 * is dropped.
 */
public final class ProfileRefreshResponseHandler implements ResponseCallback {

    public final MainActivity activity;
    public final int reqId;
    public final boolean show;

    public ProfileRefreshResponseHandler(int id, MainActivity act, boolean s) {
        this.activity = act;
        this.reqId = id;
        this.show = s;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        MainActivity m = this.activity;
        // Ignore stale responses or when the profile screen is no longer shown.
        if (m.profileRequestId != reqId || m.currentScreen != 4) return;
        if (status >= 200 && status < 300) {
            try {
                JSONObject p = new JSONObject(body);
                m.prefs.edit().putString("me_cache", body).apply();
                m.showProfile(p);
            } catch (Exception e) {
                m.showToast("پروفایل تازه قابل خواندن نبود؛ اطلاعات قبلی باقی ماند.");
            }
        } else if (status == 401) {
            // A 401 ends the local session before asking for a new login.
            m.clearSession();
            m.promptLogin("نشست شما منقضی شده است.");
        } else if (!show) {
            m.showErrorState(MainActivity.orDefault(error, "پروفایل موقتاً در دسترس نیست."));
        }
    }
}
