/*
 * Registers a back-invocation handler on the given dispatcher at default priority through one
 * static call.
 */
package app.ui;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackCompat {
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackCallbackHandler handler) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, handler);
    }
}
