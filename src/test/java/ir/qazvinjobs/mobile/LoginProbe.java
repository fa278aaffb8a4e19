package ir.qazvinjobs.mobile;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginProbe {
    @Test
    public void loginAsSeeker() throws Exception {
        MainActivity activity = AppDriver.start();
        AppDriver.login(activity, AppDriver.SEEKER);
        System.out.println("LOGGED IN: " + activity.session.isLoggedIn() + " role=" + activity.role);
        System.out.println(AppDriver.screen(activity));
        assertTrue(activity.session.isLoggedIn());
    }
}
