/*
 * Reacts to window inset changes in one of two modes chosen by kind. Kind 0 records the system bar
 * insets on the activity and pads the top bar by them, along with the bottom bar while it is
 * shown. Any other kind pads the given view's bottom to clear the on-screen keyboard. Both
 * branches return the insets they received without consuming them.
 */
package app.ui;

import android.view.View;
import android.view.WindowInsets;

import ir.qazvinjobs.mobile.MainActivity;

public final class WindowInsetsHandler implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final int kind;

    public WindowInsetsHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        switch (kind) {
            case 0: {
                // Both values are stored on the activity, and insetBottom feeds the bottom bar
                // padding below.
                activity.insetTop = insets.getSystemWindowInsetTop();
                activity.insetBottom = insets.getSystemWindowInsetBottom();
                View topBar = activity.topBar;
                if (topBar != null) {
                    topBar.setPadding(0, activity.insetTop, 0, 0);
                }
                View bottomBar = activity.bottomBar;
                // A hidden bottom bar keeps its current padding. A shown one gets 4 dp on every
                // side plus the inset at the bottom; for example, a 48 px inset at density 2 gives
                // a bottom padding of 56 px.
                if (bottomBar != null && !activity.bottomBarHidden) {
                    bottomBar.setPadding(ColorPalette.dpToPx(activity, 4.0f), ColorPalette.dpToPx(activity, 4.0f), ColorPalette.dpToPx(activity, 4.0f), activity.insetBottom + ColorPalette.dpToPx(activity, 4.0f));
                }
                return insets;
            }
            default: {
                int imeBottom = insets.getInsets(WindowInsets.Type.ime()).bottom;
                int bottomPadding;
                // With a 600 px keyboard at density 2, the padding is 48 + 600 = 648 px. With no
                // keyboard it falls back to 8 dp, which is 16 px.
                if (imeBottom > 0) {
                    bottomPadding = ColorPalette.dpToPx(activity, 24.0f) + imeBottom;
                } else {
                    bottomPadding = ColorPalette.dpToPx(activity, 8.0f);
                }
                view.setPadding(0, 0, 0, bottomPadding);
                return insets;
            }
        }
    }
}
