package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * The signed-in user's API token, "" when signed out. It lives in ApiClient's preferences file and
 * is read on every call, so each instance sees a login or logout at once.
 */
public final class TokenStore {
    public final SharedPreferences prefs;

    public TokenStore(ContextWrapper context) {
        this.prefs = context.getSharedPreferences("qzapp", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return this.prefs.getString("token", "");
    }

    public boolean isLoggedIn() {
        return !this.getToken().isEmpty();
    }

    public void save(String token) {
        this.prefs.edit().putString("token", token == null ? "" : token).apply();
    }

    public void clear() {
        this.prefs.edit().remove("token").apply();
    }
}
