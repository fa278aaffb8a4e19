package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

/**
 * Reply of GET applications/<id>/resume, an applicant's resume seen by the employer.
 */
public final class ResumeResponseHandler implements ResponseCallback {
    public final MainActivity activity;
    public final JSONObject application;
    public final String cacheKey;
    public final boolean shownFromCache;

    public ResumeResponseHandler(MainActivity activity, JSONObject application, String cacheKey, boolean shownFromCache) {
        this.activity = activity;
        this.application = application;
        this.cacheKey = cacheKey;
        this.shownFromCache = shownFromCache;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        // The cached copy is already being shown; the same reply would start the screen a second time.
        if (this.shownFromCache && status >= 200 && status < 300 && body.equals(this.activity.prefs.getString(this.cacheKey, ""))) {
            return;
        }
        // Rendered before it is cached, so a body the screen rejects never replaces a good cache.
        if (status >= 200 && status < 300 && this.activity.showCachedResume(body, this.application)) {
            this.activity.prefs.edit().putString(this.cacheKey, body).apply();
        } else if (!this.shownFromCache) {
            this.activity.showError(MainActivity.firstNonEmpty(error, "رزومه این کارجو در دسترس نیست."));
        }
    }
}
