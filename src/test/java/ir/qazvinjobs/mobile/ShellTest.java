package ir.qazvinjobs.mobile;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Test
    public void startShowsHomeJobListFromServer() throws Exception {
        MainActivity activity = AppDriver.start();
        String screen = AppDriver.screen(activity);
        assertTrue(screen, screen.contains("فرصت‌های شغلی"));
        assertTrue(screen, screen.contains(AppDriver.server.ads().get(0).optString("title")));
    }
}
