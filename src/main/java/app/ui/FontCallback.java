package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

/**
 * Main-thread steps posted after background work; mode picks the step: 1 a logout has settled,
 * 3 a listed job got its match score, 6 the resume preview failed, 9 the downloaded font is ready.
 */
public final class FontCallback implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public FontCallback(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 1:
                // Lets a later logout run again.
                activity.loggingOut = false;
                return;
            case 3:
                // Redraws the current screen so the new score shows, as a redraw, not a visit; only
                // while the home list is in front (a job opened from it keeps tab 0).
                if (activity.currentScreen != 0 || activity.resultsContainer.getRootView() != activity.contentRoot.getRootView()) return;
                activity.reloading = true;
                try {
                    activity.showScreen(activity.currentScreen);
                } finally {
                    activity.reloading = false;
                }
                return;
            case 9:
                // Views built before the font arrived still show the fallback typeface.
                ColorPalette.applyFonts(activity.getWindow().getDecorView());
                return;
            default:
                activity.finishLoading();
                activity.showError("پیش‌نمایش رزومه آماده نشد؛ دوباره تلاش کنید.");
                return;
        }
    }
}
