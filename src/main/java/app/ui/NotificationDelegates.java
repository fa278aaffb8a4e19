/*
 * Sets the notification delegate to the Google Play services package, or clears it by passing
 * null.
 */
package app.ui;

import android.app.NotificationManager;

public abstract class NotificationDelegates {

    public static void enableGmsDelegate(NotificationManager nm) {
        nm.setNotificationDelegate("com.google.android.gms");
    }

    public static void clearDelegate(NotificationManager nm) {
        nm.setNotificationDelegate(null);
    }
}
