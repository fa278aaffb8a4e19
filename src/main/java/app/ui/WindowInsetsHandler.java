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
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        switch (kind) {
            case 0: {
                MainActivity activity2 = activity;
                // Top bar padding equals the status-bar inset. The bottom bar gets 4 dp on each
                // side plus the navigation inset at the bottom. For example, a 48 px inset at
                // density 2 gives 8 + 48 = 56 px.
                activity2.insetTop = insets.getSystemWindowInsetTop();
                activity2.insetBottom = insets.getSystemWindowInsetBottom();
                View view = activity2.topBar;
                if (view != null) {
                    view.setPadding(0, activity2.insetTop, 0, 0);
                }
                View view2 = activity2.bottomBar;
                // A hidden bottom bar keeps its old padding.
                if (view2 != null && !activity2.bottomBarHidden) {
                    view2.setPadding(ColorPalette.dpToPx(activity2, 4.0f), ColorPalette.dpToPx(activity2, 4.0f), ColorPalette.dpToPx(activity2, 4.0f), activity2.insetBottom + ColorPalette.dpToPx(activity2, 4.0f));
                }
                return insets;
            }
            default: {
                MainActivity activity3 = activity;
                // Type.ime() needs API 30. With the keyboard open, content sits 24 dp above it.
                // For example, 600 px at density 3 gives 72 + 600 = 672 px. With the keyboard
                // closed, the padding is 8 dp.
                int bottom = insets.getInsets(WindowInsets.Type.ime()).bottom;
                int bottomPadding;
                if (bottom > 0) {
                    bottomPadding = ColorPalette.dpToPx(activity3, 24.0f) + bottom;
                } else {
                    bottomPadding = ColorPalette.dpToPx(activity3, 8.0f);
                }
                v.setPadding(0, 0, 0, bottomPadding);
                // Insets are returned unconsumed so child views still receive them.
                return insets;
            }
        }
    }
}
