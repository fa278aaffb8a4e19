/*
 * Handles one server response for a screen chosen by type: recommendations (0), sent applications
 * (1), received applications (2), startup init data (3), the user's profile (4), and the user's
 * ads (any other value). A 2xx body is written to a fixed prefs key only after the activity has
 * shown or parsed it, so a cache never receives a body that failed there. The silent flag decides
 * whether failures are reported to the user.
 */
package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

public final class CacheResponseHandler implements ResponseCallback {
    public final MainActivity activity;
    /**
     * For types 0, 1, 2, 4 and the default, true suppresses all error reporting; for type 3 it is
     * the only way a failure shows a message.
     */
    public final boolean silent;
    /**
     * Values 0 to 4 have their own branch; every other value goes to the ads branch.
     */
    public final int type;

    public CacheResponseHandler(int type, MainActivity activity, boolean silent) {
        this.type = type;
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    public final void onResponse(int code, String body, String error) {
        switch (type) {
            case 0:
                // Because of short-circuiting, showRecommendations runs only for a 2xx code, and a
                // false return from it is handled like an HTTP failure: for example, code 200 with
                // a body it rejects shows the error and caches nothing.
                if (code < 200 || code >= 300 || !activity.showRecommendations(body)) {
                    if (!silent) {
                        // The transport error text is preferred; the fixed message is used when
                        // firstNonEmpty finds it empty.
                        activity.showError(MainActivity.firstNonEmpty(error, "پیشنهادها موقتاً در دسترس نیستند."));
                        return;
                    }
                    return;
                }
                activity.prefs.edit().putString("recommendations_cache", body).apply();
                return;
            case 1:
                if (code < 200 || code >= 300 || !activity.showSentApplications(body)) {
                    if (!silent) {
                        activity.showError(MainActivity.firstNonEmpty(error, "درخواست‌ها موقتاً در دسترس نیستند."));
                        return;
                    }
                    return;
                }
                activity.prefs.edit().putString("applications_sent_cache", body).apply();
                return;
            case 2:
                if (code < 200 || code >= 300 || !activity.showReceivedApplications(body)) {
                    if (!silent) {
                        activity.showError(MainActivity.firstNonEmpty(error, "میزکار ATS موقتاً در دسترس نیست."));
                        return;
                    }
                    return;
                }
                activity.prefs.edit().putString("applications_received_cache", body).apply();
                return;
            case 3:
                // Only status and emptiness are checked here; a body that is not valid JSON
                // reaches the catch below.
                if (code < 200 || code >= 300 || body.isEmpty()) {
                    activity.finishLoading();
                    // Loading ends either way; with silent true a soft message is shown, with
                    // silent false nothing more.
                    if (silent) {
                        activity.showMessage(MainActivity.firstNonEmpty(error, "سرور موقتاً کند است؛ اطلاعات موجود همچنان در دسترس است."));
                        return;
                    }
                    return;
                }
                try {
                    JSONObject data = new JSONObject(body);
                    // The body is cached under initCacheKey only once applyInitData has taken it,
                    // so a body it throws on never replaces the stored one.
                    activity.applyInitData(data, true);
                    activity.prefs.edit().putString(activity.initCacheKey(), body).apply();
                    activity.finishLoading();
                    // The startup screen opens only when startup is pending and both startupTab
                    // and startupPage are 0; any nonzero value returns without opening it.
                    if (activity.startupPending) {
                        if (activity.startupTab != 0) {
                            return;
                        }
                        if (activity.startupPage != 0) {
                            return;
                        }
                        activity.openStartupScreen();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // A parse error is reported only when no init data is loaded yet. Otherwise
                    // loading ends and the earlier data stays on screen.
                    if (activity.initData == null) {
                        activity.showError("پاسخ اولیه برنامه قابل خواندن نبود.");
                        return;
                    }
                    activity.finishLoading();
                    return;
                }
            case 4:
                if (code >= 200 && code < 300) {
                    try {
                        // The body is parsed before it is cached, so an unreadable one never
                        // replaces me_cache.
                        JSONObject profile = new JSONObject(body);
                        activity.prefs.edit().putString("me_cache", body).apply();
                        // The parsed profile is cached whether or not silent is set, but displayed
                        // only when silent is false.
                        if (!silent) {
                            activity.showProfile(profile);
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        if (!silent) {
                            activity.showError("پروفایل قابل خواندن نیست.");
                            return;
                        }
                        return;
                    }
                } else if (!silent) {
                    // Unlike the other branches, this shows the raw error with no fallback text.
                    activity.showError(error);
                    return;
                } else {
                    return;
                }
            default:
                // Mirrors types 0 to 2 for the ads list; showMyAds runs only for a 2xx code.
                if (code >= 200 && code < 300 && activity.showMyAds(body)) {
                    activity.prefs.edit().putString("my_ads_cache", body).apply();
                    return;
                } else if (!silent) {
                    activity.showError(MainActivity.firstNonEmpty(error, "فهرست آگهی‌ها موقتاً در دسترس نیست."));
                    return;
                } else {
                    return;
                }
        }
    }
}
