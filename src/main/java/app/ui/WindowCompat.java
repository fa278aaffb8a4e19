package app.ui;

import android.view.Window;

/**
 * Wrapper around a Window call that needs API 30 or later.
 */
public abstract class WindowCompat {
    /**
     * Passing true makes the decor view fit system windows, so content is laid out inside the
     * system bars.
     */
    public static void enableEdgeToEdge(Window window) {
        window.setDecorFitsSystemWindows(true);
    }
}
