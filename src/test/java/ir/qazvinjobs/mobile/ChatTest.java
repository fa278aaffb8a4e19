/*
 * Drives the app end to end under Robolectric through AppDriver, which starts MainActivity
 * instances that all talk to one shared server; the tests read that server's messages, push tokens
 * and login codes back. Each test logs in as a seeded account and moves through the app by tapping
 * visible labels, then checks both the rendered screen and the server's records. A later step only
 * finds its target after the previous one has settled. A new activity in the same test keeps the
 * previous account signed in, which is why the employer and seeker switches sign out first. The
 * private helpers at the end find ads, inputs and message bubbles by label, hint or tag.
 */
package ir.qazvinjobs.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.ui.ColorPalette;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** In-app chat, notifications and push registration. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Buttons are found by their label text, so these strings must match the app's chat button on
     * an ad and the send button in a thread.
     */
    private static final String CHAT = "گفتگو با آگهی‌دهنده", SEND = "ارسال پیام";
    // Salary lines tell the seeded ads' cards apart (titles also show as story captions).
    private static final String SALES = "حقوق: ۱۵ میلیون تومان به همراه پورسانت", COOK = "حقوق: ۲۰ میلیون تومان";

    @Test
    public void chatFromJobDetailSendsAndTheOtherSideRepliesFromTheDesk() throws Exception {
        // A random suffix such as " #4821" keeps this run's texts apart from any earlier message
        // with the same words on the server, because messages are matched by content.
        String nonce = " #" + new Random().nextInt(1_000_000);
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.SEEKER);
        openAd(a, "کارشناس فروش", SALES);
        AppDriver.tap(a, CHAT);
        assertTrue(AppDriver.screen(a).contains("چت مستقیم\nکارشناس فروش نرم‌افزار"));
        // Comparing the server's message count before and after shows that the blank text was
        // refused in the app and no request was sent.
        int before = AppDriver.server.messages().size();
        // Whitespace-only input is treated as empty, so it gets the same refusal as no text.
        input(a).setText("   ");
        AppDriver.tap(a, SEND);
        assertEquals("متن پیام را وارد کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppDriver.server.messages().size());
        send(a, "سلام، ساعت کاری شناور است؟" + nonce);
        send(a, "رزومه‌ام را هم فرستاده‌ام." + nonce);
        assertEquals("", input(a).getText().toString());
        assertEquals(before + 2, AppDriver.server.messages().size());
        // A sender's own message is drawn on the mint card background.
        assertEquals(ColorPalette.mintColor, bubble(a, "رزومه‌ام را هم فرستاده‌ام." + nonce));
        JSONObject last = AppDriver.server.messages().stream().filter(m -> m.optString("message").equals("رزومه‌ام را هم فرستاده‌ام." + nonce)).findFirst().get();
        // Ad 102 is the sales ad. Sender 2 and recipient 1 are the same user ids that the
        // push-token test reads for SEEKER and EMPLOYER.
        assertEquals(102, last.getInt("ad_id"));
        assertEquals(2, last.getInt("sender_id"));
        assertEquals(1, last.getInt("recipient_id"));
        // Back leaves the thread for the ad, not for the copies from before each send.
        a.onBackPressed();
        AppDriver.settle(a);
        assertTrue(AppDriver.screen(a).contains(CHAT));

        // The employer, in a new activity, answers from the received application's chat button.
        MainActivity employer = AppDriver.start();
        AppDriver.menu(employer, "خروج از حساب");
        AppDriver.login(employer, AppDriver.EMPLOYER);
        AppDriver.tap(employer, "درخواست‌های دریافتی (ATS)");
        // tapIn presses the chat button inside the card whose text names this application and ad,
        // not the first chat button on screen.
        AppDriver.tapIn(employer, "برنامه‌نویس اندروید · آگهی: کارشناس فروش نرم‌افزار", "گفتگو");
        // The other party's message has background -1, opaque white, unlike one's own mint card.
        // This proves that bubbles are coloured by who is viewing, not by who sent the message.
        assertEquals(-1, bubble(employer, "سلام، ساعت کاری شناور است؟" + nonce));
        send(employer, "بله، از ۸ تا ۱۰ صبح." + nonce);
        assertEquals(ColorPalette.mintColor, bubble(employer, "بله، از ۸ تا ۱۰ صبح." + nonce));

        // A third activity signs back in as the seeker to reread the same thread after the
        // employer's reply.
        MainActivity again = AppDriver.start();
        AppDriver.menu(again, "خروج از حساب");
        AppDriver.login(again, AppDriver.SEEKER);
        openAd(again, "کارشناس فروش", SALES);
        AppDriver.tap(again, CHAT);
        String thread = AppDriver.screen(again);
        // The seeker's last message must come before the employer's reply in the screen text,
        // which shows the thread is in send order. The whole screen is the failure message.
        assertTrue(thread, thread.indexOf("رزومه‌ام را هم فرستاده‌ام." + nonce) < thread.indexOf("بله، از ۸ تا ۱۰ صبح." + nonce));
        assertEquals(-1, bubble(again, "بله، از ۸ تا ۱۰ صبح." + nonce));
    }

    @Test
    public void chatFromContactMethodAndFromSentApplication() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.SEEKER);
        // The salary line picks the programmer ad's card among the search results.
        openAd(a, "برنامه‌نویس", "حقوق: ۲۵ تا ۳۵ میلیون تومان");
        AppDriver.tap(a, "اطلاعات تماس");
        // The contact button opens a list dialog. The item is clicked by the position of its
        // label, so the order of methods can change without breaking the test.
        AlertDialog methods = (AlertDialog) AppDriver.dialog();
        List<String> labels = AppDriver.items(methods);
        assertTrue(labels.toString(), labels.contains("تماس تلفنی") && labels.contains("ارسال ایمیل با متن آماده"));
        shadowOf(methods).clickOnItem(labels.indexOf("پیام کارنما"));
        AppDriver.settle(a);
        // The seeded thread of ad 101: the seeker's own question.
        assertEquals(ColorPalette.mintColor, bubble(a, "سلام، آیا امکان دورکاری هم هست؟"));

        // The same thread from the seeker's side of an application: the other party is the ad's owner.
        AppDriver.menu(a, "میز کار");
        AppDriver.tap(a, "درخواست‌های من");
        AppDriver.tapIn(a, "برنامه‌نویس اندروید", "گفتگو");
        String screen = AppDriver.screen(a);
        assertTrue(screen, screen.startsWith("چت مستقیم\nبرنامه‌نویس اندروید") && screen.contains("سلام، آیا امکان دورکاری هم هست؟"));
    }

    @Test
    public void chatGuardsAndARefusedSendKeepsTheText() throws Exception {
        MainActivity a = AppDriver.start();
        openAd(a, "آشپز", COOK);
        AppDriver.tap(a, CHAT);
        // A guest gets a sign-in prompt dialog instead of a thread.
        assertEquals("برای گفتگو وارد حساب شوید.", shadowOf((AlertDialog) AppDriver.dialog()).getTitle());
        AppDriver.dialog().dismiss();

        // The employer on his own ad has nobody to talk to.
        AppDriver.login(a, AppDriver.EMPLOYER);
        // Signing in leaves another screen showing, so the home tab is opened before searching.
        AppDriver.tap(a, "خانه");
        openAd(a, "آشپز", COOK);
        AppDriver.tap(a, CHAT);
        // The ad's own employer gets a toast and no thread is opened.
        assertEquals("چت این آگهی در دسترس نیست.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppDriver.screen(a).contains("چت مستقیم"));

        AppDriver.menu(a, "خروج از حساب");
        AppDriver.login(a, AppDriver.SEEKER);
        AppDriver.tap(a, "خانه");
        openAd(a, "آشپز", COOK);
        AppDriver.tap(a, CHAT);
        int before = AppDriver.server.messages().size();
        // Four letters and a space repeated 450 times gives 2250 characters, above the app's
        // length limit.
        String tooLong = "سلام ".repeat(450);
        input(a).setText(tooLong);
        AppDriver.tap(a, SEND);
        assertEquals("پیام بیش از حد طولانی است.", ShadowToast.getTextOfLatestToast());
        // After a refused send the typed text stays in the box and the send button is enabled
        // again, so the user can shorten the message and retry.
        assertEquals(tooLong, input(a).getText().toString());
        Button send = (Button) AppDriver.find(a.contentRoot, SEND);
        assertTrue(send.isEnabled());
        assertEquals(before, AppDriver.server.messages().size());
    }

    @Test
    public void notificationsListOpensTheJobAndIsEmptyForANewAccount() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.SEEKER);
        AppDriver.menu(a, "اعلان‌ها");
        String screen = AppDriver.screen(a);
        assertTrue(screen, screen.startsWith("اعلان‌ها\nتازه‌ترین رویدادهای حساب شما"));
        assertTrue(screen, screen.contains("درخواست شما برای «اپراتور خط تولید» به مرحله مصاحبه رسید."));
        AppDriver.tap(a, "درخواست شما برای «اپراتور خط تولید» به مرحله مصاحبه رسید.");
        // Tapping a notification opens the job's detail screen, whose text starts with the job
        // title.
        assertTrue(AppDriver.screen(a).startsWith("اپراتور خط تولید"));

        // A fresh employer account has no events: the empty state, whose button goes back.
        AppDriver.menu(a, "خروج از حساب");
        // A newly registered employer has no events, so the list shows its empty state.
        registerEmployer(a);
        AppDriver.menu(a, "اعلان‌ها");
        assertTrue(AppDriver.screen(a).contains("اعلان جدیدی ندارید."));
        AppDriver.tap(a, "بازگشت");
        assertTrue(AppDriver.screen(a).contains("حساب کارفرما"));
    }

    @Test
    public void pushTokenIsRegisteredOncePerAccount() throws Exception {
        // The value from the messaging library is compared with what the app stores and sends for
        // this device.
        String token = FirebaseMessaging.getInstance().a();
        MainActivity a = AppDriver.start();
        // fcm_registered holds the token last sent for the signed-in account. It is empty before
        // any login.
        assertEquals("", a.prefs.getString("fcm_registered", ""));
        AppDriver.login(a, AppDriver.SEEKER);
        assertEquals(token, a.prefs.getString("fcm_registered", ""));
        JSONObject registered = pushToken(token);
        assertEquals(2, registered.getInt("user_id"));
        assertEquals("android", registered.getString("platform"));
        assertEquals(a.api.getDeviceId(), registered.getString("device_id"));

        // A restart with the same account sends nothing again.
        Thread.sleep(1100);
        AppDriver.start();
        // Comparing the whole stored record, not just user_id, shows that the restart did not send
        // a new registration for the token.
        assertEquals(registered.toString(), pushToken(token).toString());

        // Signing out forgets it, so the next account on the device registers the token for itself.
        AppDriver.menu(a, "خروج از حساب");
        assertEquals("", a.prefs.getString("fcm_registered", ""));
        AppDriver.login(a, AppDriver.EMPLOYER);
        // After sign-out and a new login, the same token's record now belongs to the employer,
        // user 1.
        assertEquals(1, pushToken(token).getInt("user_id"));
    }

    // ---- helpers ----

    private static JSONObject pushToken(String token) throws Exception {
        // The first record for the token is returned. If there is none, the test fails with an
        // AssertionError.
        for (JSONObject t : AppDriver.server.pushTokens()) if (token.equals(t.optString("token"))) return t;
        throw new AssertionError("token not registered");
    }

    /** Searches from the home tab and opens the ad's card. */
    private static void openAd(MainActivity a, String query, String salary) throws InterruptedException {
        // The search box is found by its tag, and the result card by its salary line, because the
        // title also appears as a story caption.
        AppDriver.tap(a, "خانه");
        ((EditText) a.contentRoot.findViewWithTag("search_input")).setText(query);
        AppDriver.tap(a, "جستجو");
        AppDriver.tapIn(a, salary, "مشاهده");
    }

    private static void send(MainActivity a, String text) throws Exception {
        input(a).setText(text);
        AppDriver.tap(a, SEND);
        // Seeing the text on screen confirms that the send finished and the thread was redrawn.
        assertTrue(AppDriver.screen(a).contains(text));
    }

    private static EditText input(MainActivity a) {
        // The message box has no tag or label, so it is found by its hint text.
        return hinted(a.contentRoot, "پیام خود را بنویسید...");
    }

    /** Background colour of the message card that holds text. */
    private static int bubble(MainActivity a, String text) {
        View view = AppDriver.find(a.contentRoot, text);
        assertNotNull(text + " not on screen:\n" + AppDriver.screen(a), view);
        // The text view's parent is the message card. Its GradientDrawable's default colour is the
        // bubble colour, and any other kind of background throws a ClassCastException.
        return ((GradientDrawable) ((View) view.getParent()).getBackground()).getColor().getDefaultColor();
    }

    /** Signs up a new employer through the app's code and registration screens. */
    private static void registerEmployer(MainActivity a) throws Exception {
        // A new phone number is "0937" plus seven random digits padded with zeros, so nextInt 42
        // gives 09370000042.
        String phone = String.format("0937%07d", new Random().nextInt(10_000_000));
        a.showLogin("ورود");
        AppDriver.settle(a);
        AlertDialog phoneDialog = (AlertDialog) AppDriver.dialog();
        AppDriver.input(phoneDialog).setText(phone);
        phoneDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(a);
        android.app.Dialog code = AppDriver.dialog();
        // lastCode reads the one-time code the server issued for this phone, since the test cannot
        // receive an SMS.
        AppDriver.input(code).setText(AppDriver.server.lastCode(phone));
        AppDriver.find(code.getWindow().getDecorView(), "تأیید و ورود").performClick();
        AppDriver.settle(a);
        // Choosing the employer role opens the employer registration form whose fields are filled
        // below.
        AppDriver.tap(a, "کارفرما هستم");
        String[][] fields = {{"نام *", "نرگس"}, {"نام خانوادگی *", "صالحی"}, {"ایمیل *", "n@example.com"}, {"آدرس *", "خیابان راه‌آهن"},
                {"نام شرکت یا مجموعه *", "چاپ صالحی"}, {"حوزه فعالیت *", "چاپ و تبلیغات"}};
        for (String[] f : fields) hinted(a.contentRoot, f[0]).setText(f[1]);
        for (String label : new String[]{"شهر *", "اندازه سازمان *"}) {
            ((android.widget.Spinner) ((ViewGroup) AppDriver.find(a.contentRoot, label).getParent()).getChildAt(1)).setSelection(1);
        }
        AppDriver.tap(a, "ثبت‌نام و ورود");
        // The screen text is the failure message in case registration did not sign the user in.
        assertTrue(AppDriver.screen(a), a.session.isLoggedIn());
    }

    private static EditText hinted(View view, String hint) {
        // The search is depth-first in child order and returns the first matching EditText, or
        // null if none matches.
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = hinted(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }
}
