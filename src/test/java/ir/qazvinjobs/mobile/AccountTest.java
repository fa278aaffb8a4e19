/*
 * Robolectric tests of the account flows driven through MainActivity: phone login by code, SMS
 * autofill, registration for both roles, choosing between accounts, role panels, logout and
 * expired sessions. Each test starts the activity, taps views found by their visible text and
 * calls settle(a) after each action before asserting. The shared server hands out codes, read back
 * with lastCode, and stores users. Assertions therefore check both what is on screen and the
 * server-side records. The helpers at the bottom locate dialogs, fields and spinners by label,
 * answer the document picker and make raw HTTP calls with a token.
 */
package ir.qazvinjobs.mobile;

import static ir.qazvinjobs.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import app.ui.ClickAction;

import com.google.android.gms.common.api.Status;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Button texts used to find views; they must equal the app's strings exactly.
     */
    private static final String VERIFY = "تأیید و ورود", REGISTER = "ثبت‌نام و ورود", LOGIN = "ورود با شماره موبایل";
    /**
     * Prefix shared by the SMS Retriever action and the extra names that sms() and the consent
     * test build.
     */
    private static final String SMS = "com.google.android.gms.auth.api.phone.";

    @Test
    public void loginByCodeKeepsTokenAndKeepsDialogOnBadCode() throws Exception {
        MainActivity a = openLogin(LOGIN);
        AlertDialog phoneDialog = (AlertDialog) dialog();
        // "0912" is too short, so the phone dialog rejects it with a toast and stays open;
        // requestCode then reuses it.
        input(phoneDialog).setText("0912");
        phoneDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(a);
        assertEquals("شماره موبایل را درست وارد کنید (۱۱ رقم، با ۰۹ شروع شود).", toast());
        // Persian digits and spaces, as typed, reach the server as 09120000001.
        Dialog code = requestCode(a, "۰۹۱۲ ۰۰۰ ۰۰۰۱");
        // Two digits fail the four-digit check before any server call is made.
        enterCode(a, code, "12");
        assertEquals("کد ۴ رقمی را کامل وارد کنید.", toast());
        String right = server.lastCode(EMPLOYER);
        // This always yields a wrong four-digit code: if the real code is 0000, 1111 is sent
        // instead.
        enterCode(a, code, right.equals("0000") ? "1111" : "0000");
        assertEquals("کد واردشده نادرست است یا منقضی شده است.", toast());
        // A wrong code keeps the dialog up and the verify button enabled, so the user can try
        // again.
        assertTrue(code.isShowing() && find(code.getWindow().getDecorView(), VERIFY).isEnabled());
        enterCode(a, code, right);
        assertFalse(code.isShowing());
        // The stored token is checked against the server directly rather than through the UI.
        assertEquals(200, status("GET", "me", a.session.getToken()));
        assertEquals("employer", a.role);
        assertEquals("employer", a.prefs.getString("role", ""));
        assertTrue(screen(a).contains("خروج از حساب"));
        // Logging in also registered a push token on the server for user id 1.
        assertTrue(server.pushTokens().stream().anyMatch(t -> t.optInt("user_id") == 1));
    }

    @Test
    public void smsRetrieverFillsAndVerifiesCode() throws Exception {
        MainActivity a = openLogin(LOGIN);
        Dialog code = requestCode(a, SEEKER);
        // The code is sent in Persian digits in the retriever's message format; status 0 is the
        // success code.
        a.sendBroadcast(sms(0, "<#> کد ورود شما: " + persian(server.lastCode(SEEKER)) + "\nqzapp"));
        settle(a);
        // A valid retrieved code is both filled in and submitted, so the dialog closes without a
        // tap on verify.
        assertFalse(code.isShowing());
        assertTrue(a.session.isLoggedIn());
        assertEquals("job_seeker", a.role);
    }

    @Test
    public void smsWithoutCodeOrSuccessIsIgnoredAndConsentResultFillsCode() throws Exception {
        MainActivity a = openLogin(LOGIN);
        Dialog code = requestCode(a, SEEKER);
        EditText input = input(code);
        String right = server.lastCode(SEEKER);
        // Status 13 is the generic error code, so this message must be ignored even though it
        // carries the right code.
        a.sendBroadcast(sms(13, "کد: " + right));
        // This one succeeds but has no standalone four-digit number: 12345 has five digits and 123
        // has three, so 1234 must not be taken out of 12345.
        a.sendBroadcast(sms(0, "کد پیگیری 12345 و 123"));
        settle(a);
        assertEquals("", input.getText().toString());
        assertTrue(code.isShowing());
        // User consent: the broadcast brings only the consent screen; its result brings the message.
        Intent consent = new Intent(SMS + "USER_CONSENT");
        // This broadcast has no message extra, only the consent intent, which the app is expected
        // to start for result.
        a.sendBroadcast(sms(0, null).putExtra(SMS + "EXTRA_CONSENT_INTENT", consent));
        settle(a);
        // receiveResult matches an intent the activity started for result, so this step also
        // relies on the consent screen having been launched.
        shadowOf(a).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtra(SMS + "EXTRA_SMS_MESSAGE", "کد ورود " + right));
        settle(a);
        // The code is taken out of the surrounding text of the message.
        assertEquals(right, input.getText().toString());
        assertFalse(code.isShowing());
        assertTrue(a.session.isLoggedIn());
    }

    @Test
    public void registerAsEmployerWithCompanyFieldsAndLogo() throws Exception {
        String phone = newPhone();
        // Through the employers' panel the form opens as employer, and sign-up lands on that panel.
        MainActivity a = openRegistration("ورود به پنل کارفرمایان", phone);
        // The employer panel's form opens with the company section already shown.
        assertTrue(screen(a).contains("اطلاعات مجموعه"));
        tap(a, REGISTER);
        // With an empty form, the first tap stops at the required-fields check.
        assertEquals("فیلدهای ستاره‌دار را تکمیل کنید.", toast());
        fillPersonal(a, "مریم", "کاظمی", "hr-example.com", "خیابان فردوسی");
        field(a, "نام شرکت یا مجموعه *").setText("کارگاه نور");
        field(a, "حوزه فعالیت *").setText("صنایع غذایی");
        select(a, "اندازه سازمان *", "۵۱ تا ۲۰۰ نفر");
        // pick returns the status line that sits next to the logo button.
        assertEquals("انتخاب شد: logo.png ✓", pick(a, "انتخاب لوگوی شرکت", "logo.png").getText().toString());
        tap(a, REGISTER);
        // The email without "@" is caught only after all required fields are filled.
        assertEquals("ایمیل معتبر نیست.", toast());
        // After a failed validation the button is usable again.
        assertTrue(find(a.contentRoot, REGISTER).isEnabled());
        field(a, "ایمیل *").setText("hr@example.com");
        tap(a, REGISTER);
        // Screen 3 is the one showing the employer dashboard text, as the next assertion confirms.
        assertEquals(3, a.currentScreen);
        assertTrue(screen(a).contains("میز کار کارفرما"));
        JSONObject user = server.userByPhone(phone);
        assertEquals("employer", user.getString("role"));
        assertEquals("کارگاه نور", user.getString("company_name"));
        assertEquals("۵۱ تا ۲۰۰ نفر", user.getString("company_size"));
        // The logo went up after sign-up and is saved to the profile.
        assertTrue(user.toString(), user.optInt("company_logo_id") > 0);
        assertEquals("اطلاعات تصویری/رزومه در پس‌زمینه ذخیره شد.", toast());
    }

    @Test
    public void registerAsJobSeekerWithPrivacyChoicesPhotoAndCv() throws Exception {
        String phone = newPhone();
        MainActivity a = openRegistration(LOGIN, phone);
        // Switching roles rebuilds the form: nothing typed for the other role is sent.
        card(a, "کارفرما هستم");
        // A company name typed under the employer role; a later assertion checks it never reached
        // the server.
        field(a, "نام شرکت یا مجموعه *").setText("کارگاه نور");
        card(a, "کارجو هستم");
        assertTrue(screen(a).contains("رزومه و تخصص"));
        fillPersonal(a, "علی", "رضایی", "ali@example.com", "خیابان خیام");
        field(a, "رشته تحصیلی *").setText("حسابداری");
        select(a, "مقطع تحصیلی *", "کارشناسی");
        tap(a, REGISTER);
        // For job seekers, a face photo is checked first and AI consent second, as the two toasts
        // show.
        assertEquals("برای ثبت‌نام کارجو یک عکس واضح از چهره انتخاب کنید.", toast());
        pick(a, "انتخاب عکس واضح چهره *", "face.png");
        tap(a, REGISTER);
        assertEquals("برای ساخت عکس حرفه‌ای، رضایت ارسال عکس به سرویس هوش مصنوعی را تأیید کنید.", toast());
        ((CheckBox) find(a.contentRoot, "رضایت دارم عکس برای ساخت نسخه حرفه‌ای به سرویس هوش مصنوعی ارسال شود.")).setChecked(true);
        // These three choices are saved as public, profile and employers, as asserted below.
        select(a, "نمایش شماره تماس", "نمایش عمومی");
        select(a, "تصویر پروفایل در آگهی", "نمایش عکس حرفه‌ای من");
        select(a, "نمایش جنسیت", "فقط کارفرمایان واردشده");
        pick(a, "انتخاب فایل رزومه فعلی", "cv.pdf");
        tap(a, REGISTER);
        assertEquals("job_seeker", a.role);
        JSONObject user = server.userByPhone(phone);
        assertFalse(user.has("company_name"));
        assertEquals("public", user.getString("phone_visibility"));
        assertEquals("profile", user.getString("photo_visibility"));
        assertEquals("employers", user.getString("gender_visibility"));
        assertEquals("کارشناسی", user.getJSONObject("resume").getString("education_level"));
        // The face photo and the CV were uploaded after sign-up and saved to the profile.
        assertTrue(user.toString(), user.optInt("profile_photo_id") > 0 && user.optInt("resume_file_id") > 0);
    }

    @Test
    public void continueLoginWithChosenEmail() throws Exception {
        MainActivity a = openLogin(LOGIN);
        String shared = "09120000003"; // an employer's and a job seeker's account
        Dialog code = requestCode(a, shared);
        enterCode(a, code, server.lastCode(shared));
        // After the code, an account-choice dialog replaces the code dialog.
        Dialog choice = dialog();
        assertFalse(code.isShowing());
        assertEquals("انتخاب حساب", title());
        assertNotNull(find(choice.getWindow().getDecorView(), "office@karimi-trade.example"));
        // Tapping one entry logs in as that account; the other one is only checked to be listed.
        find(choice.getWindow().getDecorView(), "reza.karimi@mail.example").performClick();
        settle(a);
        assertFalse(choice.isShowing());
        assertTrue(a.session.isLoggedIn());
        assertEquals("job_seeker", a.role);
        // The chosen account's profile is cached under me_cache, and its id is 4.
        assertEquals(4, MainActivity.parseJsonObject(a.prefs.getString("me_cache", "")).optInt("id"));
    }

    @Test
    public void panelButtonsOpenTheRolePanel() throws Exception {
        MainActivity a = openLogin("ورود به پنل کارفرمایان");
        assertEquals("ورود به پنل کارفرمایان", title());
        // Logging in through the employer panel lands on screen 3.
        enterCode(a, requestCode(a, EMPLOYER), server.lastCode(EMPLOYER));
        assertEquals(3, a.currentScreen);
        assertTrue(screen(a).contains("میز کار کارفرما"));
        // Logged in, no view shows the panel buttons any more, so their listener is run directly.
        new ClickAction(a, "employer", 4).onClick(null);
        // Choosing the employer's own panel keeps screen 3.
        assertEquals(3, a.currentScreen);
        new ClickAction(a, "job_seeker", 4).onClick(null);
        settle(a);
        // Choosing the other role's panel moves to screen 4 and explains that the active account
        // is an employer one.
        assertEquals(4, a.currentScreen);
        assertEquals("حساب فعال شما کارفرمایی است.", toast());
        // A guest again, the employer logs in through the job seekers' panel: told so, shown the profile.
        tap(a, "خروج از حساب");
        tap(a, "حساب");
        tap(a, "ورود به پنل کارجویان");
        // Resetting here means showedToast only sees toasts from the login below.
        ShadowToast.reset();
        enterCode(a, requestCode(a, EMPLOYER), server.lastCode(EMPLOYER));
        // showedToast searches every toast since the reset, not just the latest, so later toasts
        // do not hide this one.
        assertTrue(ShadowToast.showedToast("حساب فعال شما کارفرمایی است."));
        assertEquals(4, a.currentScreen);
        assertTrue(screen(a).contains("خروج از حساب"));
    }

    @Test
    public void logoutSignsOutOnHomeAndRevokesServerToken() throws Exception {
        MainActivity a = start();
        login(a, SEEKER);
        String token = a.session.getToken();
        tap(a, "حساب");
        tap(a, "خروج از حساب");
        assertEquals("از حساب خارج شدید.", toast());
        assertEquals(0, a.currentScreen);
        assertTrue(screen(a).contains("فرصت‌های شغلی"));
        assertFalse(a.session.isLoggedIn());
        assertEquals("", a.role);
        // A null default makes this assert that me_cache was removed, not just emptied.
        assertNull(a.prefs.getString("me_cache", null));
        // The old token now gets 401, so logout also revoked it on the server.
        assertEquals(401, status("GET", "me", token));
    }

    @Test
    public void expiredSessionOnProfileClearsItAndAsksToLogIn() throws Exception {
        MainActivity a = start();
        login(a, EMPLOYER);
        // The server ends the session, as when the token expires or is revoked elsewhere.
        assertEquals(200, status("POST", "auth/logout", a.session.getToken()));
        // The profile's own request is refused, which clears the session and shows the expiry
        // dialog.
        tap(a, "حساب");
        assertFalse(a.session.isLoggedIn());
        assertEquals("نشست شما منقضی شده است.", title());
    }

    @Test
    public void expiredSessionOnDashboardAndAiTextAsksToLogInAgain() throws Exception {
        MainActivity a = start();
        login(a, SEEKER);
        tap(a, "حساب");
        assertEquals(200, status("POST", "auth/logout", a.session.getToken()));
        // The AI text reply only says so; the session stays until a screen's own request is refused.
        tap(a, "نوشتن خلاصه با هوش مصنوعی");
        assertEquals("نشست ورود منقضی شده است؛ دوباره وارد حساب شوید.", toast());
        assertTrue(a.session.isLoggedIn());
        tap(a, "میز کار");
        // Only the dashboard's refused request ends the session.
        assertFalse(a.session.isLoggedIn());
        assertEquals("نشست شما منقضی شده است. دوباره وارد شوید.", title());
    }

    // ---- helpers ----

    private static MainActivity openLogin(String button) throws Exception {
        // This leaves the phone dialog of the chosen button open.
        MainActivity a = start();
        tap(a, "حساب");
        tap(a, button);
        return a;
    }

    /** Types the phone into the open phone dialog, asks for the code and returns the code dialog. */
    private static Dialog requestCode(MainActivity a, String phone) throws Exception {
        AlertDialog phoneDialog = (AlertDialog) dialog();
        input(phoneDialog).setText(phone);
        phoneDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(a);
        // dialog() is read after settle so that it returns the newly shown code dialog, not the
        // phone dialog.
        return dialog();
    }

    private static void enterCode(MainActivity a, Dialog code, String digits) throws Exception {
        input(code).setText(digits);
        // The code is submitted by tapping verify explicitly.
        find(code.getWindow().getDecorView(), VERIFY).performClick();
        settle(a);
    }

    private static MainActivity openRegistration(String button, String phone) throws Exception {
        MainActivity a = openLogin(button);
        enterCode(a, requestCode(a, phone), server.lastCode(phone));
        // The confirmation line quoting the phone shows that the number led to registration
        // instead of a login.
        assertTrue(screen(a), screen(a).contains("شماره " + phone + " تأیید شد"));
        return a;
    }

    private static void fillPersonal(MainActivity a, String first, String last, String email, String address) {
        field(a, "نام *").setText(first);
        field(a, "نام خانوادگی *").setText(last);
        field(a, "ایمیل *").setText(email);
        field(a, "آدرس *").setText(address);
        ((Spinner) ((ViewGroup) find(a.contentRoot, "شهر *").getParent()).getChildAt(1)).setSelection(1);
    }

    private static String newPhone() {
        // A random number is zero-padded to seven digits, e.g. 42 becomes 09360000042, so the
        // result is always 11 digits.
        return String.format("0936%07d", new Random().nextInt(10_000_000));
    }

    private static String persian(String digits) {
        StringBuilder out = new StringBuilder();
        // The Persian digits are contiguous, so offsetting each char works, e.g. '7' becomes '۰' +
        // 7, which is '۷'.
        for (char c : digits.toCharArray()) out.append((char) ('۰' + c - '0'));
        return out.toString();
    }

    /**
     * Only the latest toast is returned, so an earlier toast in the same step is not seen.
     */
    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * This casts the top dialog, so it is only usable while an AlertDialog is showing.
     */
    private static String title() { return shadowOf((AlertDialog) dialog()).getTitle().toString(); }

    private static Intent sms(int statusCode, String message) {
        Intent intent = new Intent(SMS + "SMS_RETRIEVED").putExtra(SMS + "EXTRA_STATUS", new Status(statusCode));
        // A null message leaves the extra out, which is what the consent broadcast needs.
        return message == null ? intent : intent.putExtra(SMS + "EXTRA_SMS_MESSAGE", message);
    }

    /** Taps the role card holding the text. */
    private static void card(MainActivity a, String label) throws Exception {
        ((View) find(a.contentRoot, label).getParent()).performClick();
        // Switching cards rebuilds the form, so settle runs before any field is looked up.
        settle(a);
    }

    private static EditText field(MainActivity a, String hint) {
        // If the hint is missing, the failure message names it.
        return (EditText) java.util.Objects.requireNonNull(field(a.contentRoot, hint), hint);
    }

    private static EditText field(View view, String hint) {
        // This is a depth-first search over the view tree that returns the first EditText whose
        // hint matches.
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    /** Picks the option in the spinner under a labelled field's title. */
    private static void select(MainActivity a, String label, String option) {
        // This assumes the spinner is the second child of the label's parent.
        Spinner spinner = (Spinner) ((ViewGroup) find(a.contentRoot, label).getParent()).getChildAt(1);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared by String.valueOf, and the first match wins.
            if (option.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
        // A missing option fails the test instead of leaving the previous selection in place.
        throw new AssertionError("no option " + option + " under " + label);
    }

    /** Taps a pick button and answers the document picker with a file; returns the status line. */
    private static TextView pick(MainActivity a, String button, String name) throws Exception {
        View picker = find(a.contentRoot, button);
        ViewGroup form = (ViewGroup) picker.getParent();
        picker.performClick();
        // The tap must have started the document picker for result, and that request is answered
        // below.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        File file = new File(a.getCacheDir(), name);
        if (name.endsWith(".pdf")) {
            // This writes a small PDF-shaped text of about 2.1 KB: 300 copies of a seven-character
            // word between a header and an end marker.
            java.nio.file.Files.writeString(file.toPath(), "%PDF-1.4\n" + "resume ".repeat(300) + "\n%%EOF");
        } else {
            // For any other name, a blank 64×48 PNG is written.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        Uri uri = Uri.parse("content://picked.files/" + name);
        // Registering the provider lets the app's query and getType calls resolve the picked
        // file's name, size and type.
        Robolectric.buildContentProvider(PickedFiles.class).create("picked.files");
        // The bytes come through the resolver's stream stand-in (a provider's file descriptor needs JDK internals).
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
                // A missing file fails the test inside the stream supplier.
                throw new AssertionError(e);
            }
        });
        // Delivering the picked URI as the result completes the pick.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        settle(a);
        // The status line is the sibling view right after the button.
        return (TextView) form.getChildAt(form.indexOfChild(picker) + 1);
    }

    /** The document picker's provider: name, size and type of the test's files in the cache dir. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The column names are the OpenableColumns values; the projection is ignored and one
            // row is always returned.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size"});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), new File(getContext().getCacheDir(), uri.getLastPathSegment()).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Anything that does not end in .pdf is reported as a PNG.
            return uri.getPath().endsWith(".pdf") ? "application/pdf" : "image/png";
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Write calls do nothing and report no change.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Status of a request to the server with a token, as any client of it would see. */
    private static int status(String method, String path, String token) throws Exception {
        // The request goes straight to the server and bypasses the app's client.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        // A POST carries an empty JSON object as its body.
        if (method.equals("POST")) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write("{}".getBytes("UTF-8"));
            }
        }
        // getResponseCode returns 4xx codes such as 401 instead of throwing, so tests can assert
        // on them.
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }
}
