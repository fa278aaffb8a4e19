package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

/**
 * mode 0 refreshes the cached user role. Any other mode opens a URL taken from the response.
 */
public final class MeResponseCallback implements ResponseCallback {
    public final int mode;
    public final MainActivity activity;
    public final String fallback;

    public MeResponseCallback(MainActivity activity, String fallback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fallback = fallback;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        switch (mode) {
            case 0:
                {
                    // On 2xx the role is "role", else "profile_role". Without a "user" object,
                    // fallback is normalized as the role. A non-2xx status or an unparsable
                    // body leaves both stored values unchanged.
                    if (status >= 200 && status < 300) {
                        try {
                            JSONObject user = new JSONObject(body).optJSONObject("user");
                            String role = activity.role = activity.normalizeRole(user != null
                                    ? MainActivity.firstNonEmpty(user.optString("role", ""),
                                    user.optString("profile_role", "")) : fallback);
                            activity.prefs.edit().putString("role", role).putString("me_cache", body).apply();
                        } catch (Exception exception) {}
                    }
                    return;
                }
            default:
                {
                    if (status >= 200 && status < 300) {
                        try {
                            // A response without "url" opens fallback through optString's
                            // default, as do parse failures and non-2xx statuses.
                            activity.openUrl(new JSONObject(body).optString("url", fallback));
                        } catch (Exception exception) {
                            activity.openUrl(fallback);
                        }
                    } else {
                        activity.openUrl(fallback);
                    }
                    return;
                }
        }
    }
}
