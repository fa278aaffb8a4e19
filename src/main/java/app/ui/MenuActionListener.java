/*
 * Dispatches menu and toolbar taps to MainActivity by a fixed integer action code. Several codes
 * share one behaviour, and any unknown code falls back to opening the menu. The reload codes set
 * activity.reloading only for the duration of showScreen. The logout code clears local state at
 * once and sends the server logout on the API executor.
 */
package app.ui;

import android.view.View;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.concurrent.ExecutorService;

public final class MenuActionListener implements View.OnClickListener {

    public final MainActivity activity;
    /**
     * Set once per button. Codes above 28 or below 0 reach the default branch.
     */
    public final int action;

    public MenuActionListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: activity.goBack(); break;
            case 1: activity.goBack(); break;
            case 2: activity.showHelp(); break;
            case 3: activity.showLogin("شماره موبایل خود را وارد کنید."); break;
            case 4: activity.showScreen(4); break;
            case 5: activity.showScreen(2); break;
            case 6: activity.showScreen(1); break;
            case 7: activity.showScreen(1); break;
            case 8: activity.showScreen(2); break;
            case 9: activity.showScreen(1); break;
            case 10: activity.resetFilters(true); break;
            case 11: activity.goBack(); break;
            case 12: activity.showMenu(); break;
            case 13: {
                activity.resetFilters(true);
                // The finally block resets reloading even when showScreen throws, so the flag
                // never stays set after a reload.
                activity.reloading = true;
                try {
                    activity.showScreen(activity.currentScreen);
                } finally {
                    activity.reloading = false;
                }
                break;
            }
            case 14:
                activity.reloading = true;
                try {
                    activity.showScreen(0);
                } finally {
                    activity.reloading = false;
                }
                break;
            case 15: activity.showNotifications(); break;
            case 16: activity.showSettings(); break;
            case 17:
                // Picks an image with request code 1 for the current imageStatusText.
                activity.pickFile("image/*", 1, activity.imageStatusText);
                break;
            case 18: activity.showLogin("برای محاسبه تطابق شغلی وارد شوید."); break;
            case 19: activity.showJobMatch(); break;
            case 20: activity.showScreen(3); break;
            case 21: activity.showNotifications(); break;
            case 22: activity.showMenu(); break;
            case 23: {
                if (!activity.session.isLoggedIn()) {
                    activity.showScreen(4);
                } else {
                    // The tab stays on 4 when the user is already on screen 4; from any other
                    // screen it switches to 3.
                    activity.selectTab(activity.currentScreen == 4 ? 4 : 3);
                    activity.showLoading("در حال دریافت علاقه‌مندی‌ها...");
                    activity.api.get("favorites", new ApiResponseHandler(activity, 1));
                }
                break;
            }
            case 24:
                // loggingOut makes a second tap during logout a no-op.
                if (!activity.loggingOut) {
                    activity.loggingOut = true;
                    // The token is read before clearSession runs, so the server logout below still
                    // has it.
                    String tokenToLogout = activity.session.getToken(); activity.clearSession();
                    // Raising profileRequestId makes any ProfileRefreshResponseHandler still in
                    // flight drop its response, because its stored id no longer matches.
                    activity.requestGeneration++; activity.profileRequestId++;
                    activity.showToast("از حساب خارج شدید.");
                    activity.showScreen(0);
                    // A blank token skips the network logout. Otherwise the call runs on the API
                    // executor, off the UI thread.
                    if (!tokenToLogout.trim().isEmpty()) {
                        ((ExecutorService) activity.api.executor).execute(new ActionRunnable(0, tokenToLogout));
                    }
                    activity.mainHandler.postDelayed(new FontCallback(activity, 1), 600L);
                }
                break;
            case 25: activity.showScreen(4); break;
            case 26: activity.showSupport(); break;
            case 27: activity.showScreen(4); break;
            case 28: activity.showJobMatch(); break;
            default: {
                activity.showMenu();
                break;
            }
        }
    }
}
