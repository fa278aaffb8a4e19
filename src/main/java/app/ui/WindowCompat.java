package app.ui;

import android.view.Window;

/**
 * Wrapper around a Window call that needs API 30 or later.
 */
public abstract class WindowCompat {
    /**
     * Passing false stops the decor view from fitting system windows, so content is laid out
     * behind the system bars and pads itself by their insets.
     */
    public static void enableEdgeToEdge(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
