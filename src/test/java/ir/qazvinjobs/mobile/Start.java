/*
 * Starts MainActivity through AppDriver and prints the server's base URL, the home screen's text
 * and the bottom tab labels, asserting nothing.
 */
package ir.qazvinjobs.mobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start here: MainActivity under Robolectric against the server stand-in; prints the home screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = AppDriver.start();
        System.out.println("Server stand-in: " + AppDriver.server.baseUrl());
        System.out.println("---- screen ----");
        System.out.println(AppDriver.screen(activity));
        System.out.println("---- bottom tabs ----");
        // The tab labels are joined with " | ".
        System.out.println(String.join(" | ", AppDriver.texts(activity.bottomBar)));
    }
}
