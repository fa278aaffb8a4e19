/*
 * Tests the employer's applicant tracking list, the applicant resume screen, the resume bank, the
 * seeker's sent applications and the dashboard, by driving MainActivity through AppDriver. Fresh
 * applicants are created directly over HTTP. The helpers at the bottom register a new seeker (OTP
 * request, verify, register), get a bearer token the same way and post applications, all through
 * call, which sends JSON to the server's base URL. The tests then compare what the app shows with
 * the server's stored applications and notifications. Rows from other tests stay on the server, so
 * each test makes uniquely named applicants and counts expected results from the server instead of
 * using fixed numbers.
 */
package ir.qazvinjobs.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ir.qazvinjobs.mobile.AppDriver.dialog;
import static ir.qazvinjobs.mobile.AppDriver.find;
import static ir.qazvinjobs.mobile.AppDriver.screen;
import static ir.qazvinjobs.mobile.AppDriver.server;
import static ir.qazvinjobs.mobile.AppDriver.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.ResponseHandler2;
import app.ui.ResumeViewBuilder;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Employer desk (ATS, applicant resume, resume bank), the job seeker's sent applications, and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DeskTest {
    /**
     * Both counters start from nanoTime modulo 900000 so that names and phones differ between
     * runs. seq gives name suffixes and phones gives the seven-digit tail of 0938 numbers. With a
     * start of 123456, the first phone is 09380123457. Staying under 900000 plus a few increments
     * keeps the tail at seven digits.
     */
    private static int seq = (int) (System.nanoTime() % 900000), phones = seq;
    /**
     * Labels and texts that locate parts of the screen. NO_PREVIEW is what the resume screen shows
     * when it cannot draw a preview.
     */
    private static final String OFFICE = "مسئول دفتر و امور اداری", KITCHEN = "آشپز رستوران", APPLY = "اعمال فیلتر", NO_PREVIEW = "پیش‌نمایش رزومه آماده نشد؛ دوباره تلاش کنید.";

    @Test
    public void receivedApplicationsFilterSortNotesAndHistory() throws Exception {
        MainActivity a = AppDriver.start();
        String first = "نگار" + (++seq), second = "پویا" + seq;
        // Ad 103 is the office ad and 105 the kitchen ad, both owned by EMPLOYER.
        int idA = apply(applicant(first), 103), idB = apply(applicant(second), 105);
        openReceived(a, AppDriver.EMPLOYER);
        // With no filter the count equals all of the employer's applications on the server,
        // including rows left by other tests.
        results(a, x -> true);
        spinner(a, 2).setSelection(1); // newest first
        AppDriver.tap(a, APPLY);
        String screen = screen(a);
        // The second applicant applied later, so newest-first puts that name above the first.
        assertTrue(screen, screen.indexOf(second) >= 0 && screen.indexOf(second) < screen.indexOf(first));
        keyword(a).setText("ناموجود");
        AppDriver.tap(a, APPLY);
        // A keyword that matches nothing brings up the empty state and its show-all button.
        shows(a, "رزومه‌ای با این فیلتر پیدا نشد.");
        AppDriver.tap(a, "نمایش همه");
        results(a, x -> true);
        // Show all also clears the keyword box, not just the list filters.
        assertEquals("", keyword(a).getText().toString());
        // Each filter spinner keeps its own position-to-value order.
        spinner(a, 0).setSelection(1);
        AppDriver.tap(a, APPLY);
        // Position 1 of the stage spinner keeps only pending applications.
        results(a, x -> x.optString("status").equals("pending"));
        spinner(a, 0).setSelection(0);
        // The ad spinner is set by title, because its positions depend on which ads the employer
        // has.
        spinner(a, 1).setSelection(titles(spinner(a, 1)).indexOf(KITCHEN));
        AppDriver.tap(a, APPLY);
        results(a, x -> x.optInt("ad_id") == 105);
        spinner(a, 1).setSelection(0);
        spinner(a, 4).setSelection(4);
        AppDriver.tap(a, APPLY);
        // Position 4 of the minimum-match spinner keeps scores of 85 and above.
        results(a, x -> x.optInt("match_score") >= 85);
        spinner(a, 4).setSelection(0);
        // Narrowing to the first applicant makes the next taps hit that applicant's card.
        filter(a, first);

        // ATS notes from the details dialog; a rating out of range keeps the dialog and what was typed.
        AppDriver.tap(a, "جزئیات");
        // The details dialog's negative button opens the ATS notes dialog.
        button(AlertDialog.BUTTON_NEGATIVE, a);
        AlertDialog notes = (AlertDialog) dialog();
        ((Spinner) all(notes.getWindow().getDecorView(), Spinner.class).get(0)).setSelection(1);
        // From the saved values: field 0 is the rating, 1 the tags, 2 the interview time and 5 the
        // note.
        List<EditText> fields = (List) all(notes.getWindow().getDecorView(), EditText.class);
        // A rating of 9 is outside 0 to 5. The dialog stays open with its text and the server
        // keeps rating 0.
        fields.get(0).setText("9");
        fields.get(1).setText("اکسل قوی");
        button(AlertDialog.BUTTON_POSITIVE, a);
        assertEquals("امتیاز ارزیابی باید عددی از ۰ تا ۵ باشد.", toast());
        assertTrue(notes.isShowing());
        assertEquals(0, application(idA).getInt("ats_rating"));
        // A Persian digit is accepted and stored as 4.
        fields.get(0).setText("۴");
        fields.get(2).setText("شنبه ساعت ۱۰");
        fields.get(5).setText("تماس برای مصاحبه حضوری");
        button(AlertDialog.BUTTON_POSITIVE, a);
        assertEquals("یادداشت‌ها ذخیره شد.", toast());
        JSONObject saved = application(idA);
        assertEquals("4 high اکسل قوی تماس برای مصاحبه حضوری", saved.getInt("ats_rating") + " " + saved.getString("ats_priority") + " " + saved.getString("ats_tags") + " " + saved.getString("ats_note"));
        // The list comes again from the server; tags are searchable and priority filters.
        spinner(a, 3).setSelection(2);
        filter(a, "اکسل قوی");
        shows(a, "نتیجه: 1 رزومه", "ارزیابی: 4", "اولویت: بالا");
        AppDriver.tap(a, "تاریخچه");
        String history = msg();
        // The history dialog starts with the interview time entered above, before the stage
        // events.
        assertTrue(history, history.startsWith("مصاحبه: شنبه ساعت ۱۰") && history.contains("در انتظار بررسی"));
        // Saving notes for one application leaves the other at the default priority "normal".
        assertEquals("normal", application(idB).getString("ats_priority"));
    }

    @Test
    public void applicantResumeScreen() throws Exception {
        MainActivity a = AppDriver.start();
        String name = "بهار" + (++seq), phone = applicant(name);
        int id = apply(phone, 103);
        openReceived(a, AppDriver.EMPLOYER);
        filter(a, name);
        AppDriver.tap(a, "رزومه");
        // The PDF downloads, but Robolectric has no PdfRenderer: the app shows its preview failure.
        waitFor(a, NO_PREVIEW);
        File pdf = new File(a.getCacheDir(), "resume_share/qazvinjobs-professional-resume.pdf");
        // The downloaded PDF must be at least 1 KB, so an empty or error reply would fail here.
        assertTrue(pdf.length() >= 1024);
        // The cached server reply, stored under the application id, is used when the screen opens
        // again and to build the resume screen below.
        String reply = a.prefs.getString("applicant_resume_cache_" + id, "");
        AppDriver.tap(a, "بازگشت");
        // Again, from the cached reply: back still returns to the list.
        AppDriver.tap(a, "رزومه");
        waitFor(a, NO_PREVIEW);
        AppDriver.tap(a, "بازگشت");
        shows(a, name);

        // The screen the renderer would lead to, from the same reply and file with a blank page.
        JSONObject application = application(id);
        Uri uri = Uri.parse("content://" + StoryFileProvider.authority(a) + "/resume/qazvinjobs-professional-resume.pdf");
        // The blank 360 by 466 bitmap takes the place of a rendered page. run() draws the resume
        // screen directly from the cached candidate and the file.
        new ResumeViewBuilder(a, application, new JSONObject(reply).getJSONObject("candidate"), pdf, uri, Bitmap.createBitmap(360, 466, Bitmap.Config.ARGB_8888), 0).run();
        shows(a, name + " آزمون");
        AppDriver.tap(a, "نمایش PDF");
        // getNextStartedActivity returns started intents in order, so each tap is checked right
        // after it.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + uri, open.getAction() + " " + open.getData());
        AppDriver.tap(a, "ذخیره / ارسال");
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the actual send intent with the
        // file's uri.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        AppDriver.tap(a, "تماس");
        assertEquals("tel:" + phone, shadowOf(a).getNextStartedActivity().getDataString());
        AppDriver.tap(a, "پیامک");
        assertEquals("smsto:" + phone, shadowOf(a).getNextStartedActivity().getDataString());
        AppDriver.tap(a, "ایمیل");
        Intent mail = shadowOf(a).getNextStartedActivity();
        // The email address is the one applicant() registers: the phone number followed by
        // @mail.example.
        assertEquals("mailto:" + phone + "@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("مسئول دفتر"));
        AppDriver.tap(a, "چاپ"); // no print service under Robolectric: the screen stays
        shows(a, "بروزرسانی وضعیت کارجو");
        ((Spinner) all(a.contentRoot, Spinner.class).get(0)).setSelection(2);
        AppDriver.tap(a, "ذخیره وضعیت جدید");
        assertEquals("وضعیت کارجو بروزرسانی شد.", toast());
        assertEquals("shortlisted", application(id).getString("status"));
        AppDriver.tap(a, "یادداشت و ارزیابی ATS");
        assertTrue(msg().contains("مرحله: فهرست منتخب"));
        // The applicant withdraws meanwhile: the server refuses the next stage and the button comes back.
        call("PUT", "applications/" + id + "/status", token(phone), new JSONObject().put("status", "withdrawn"));
        ((Spinner) all(a.contentRoot, Spinner.class).get(0)).setSelection(3);
        AppDriver.tap(a, "ذخیره وضعیت جدید");
        assertEquals("متقاضی از این درخواست انصراف داده است.", toast());
        assertEquals("shortlisted", application.getString("status"));
        // After the refusal the save button is enabled again so the employer can pick another
        // status.
        assertTrue(find(a.contentRoot, "ذخیره وضعیت جدید").isEnabled());
        AppDriver.tap(a, "قزوین‌جابز");
        shows(a, OFFICE);
    }

    @Test
    public void changeApplicantStage() throws Exception {
        MainActivity a = AppDriver.start();
        String name = "کاوه" + (++seq), other = "مینا" + seq, phone = applicant(name), otherPhone = applicant(other);
        int id = apply(phone, 103), gone = apply(otherPhone, 105);
        openReceived(a, AppDriver.EMPLOYER);
        filter(a, name);
        AppDriver.tap(a, "تغییر مرحله");
        // The stage dialog lists nine stages. Item 3 saves "interview".
        assertEquals(9, shadowOf((AlertDialog) dialog()).getItems().length);
        shadowOf((AlertDialog) dialog()).clickOnItem(3);
        settle(a);
        assertEquals("وضعیت بروزرسانی شد.", toast());
        assertEquals("interview", application(id).getString("status"));
        // The applicant gets a status-change notification under their server user id.
        assertTrue(server.notifications(userId(phone)).toString().contains("وضعیت درخواست"));
        shows(a, "مرحله: مصاحبه");
        // The other applicant withdraws while the employer's list still shows the application.
        filter(a, other);
        call("PUT", "applications/" + gone + "/status", token(otherPhone), new JSONObject().put("status", "withdrawn"));
        AppDriver.tap(a, "تغییر مرحله");
        // Item 6 is refused because the application was withdrawn after the list loaded, and the
        // server record stays withdrawn.
        shadowOf((AlertDialog) dialog()).clickOnItem(6);
        settle(a);
        assertEquals("متقاضی از این درخواست انصراف داده است.", toast());
        assertEquals("withdrawn", application(gone).getString("status"));
    }

    @Test
    public void resumeBankAndInvitation() throws Exception {
        MainActivity a = AppDriver.start();
        String name = "آرش" + (++seq), phone = applicant(name);
        AppDriver.login(a, AppDriver.EMPLOYER);
        AppDriver.tap(a, "میز کار");
        shows(a, "رزومه‌های منطبق تازه");
        AppDriver.tap(a, "بانک رزومه");
        shows(a, "بانک رزومه‌های منطبق", name, "سارا احمدی");
        // Every bank card has its own invite button, so the search is scoped to this applicant's
        // card.
        TextView invite = (TextView) find(cardOf(a, name + " آزمون"), "ارسال دعوت همکاری");
        invite.performClick();
        settle(a);
        assertEquals("دعوت به همکاری برای کارجو با موفقیت ارسال شد.", toast());
        assertEquals("دعوت همکاری ارسال شد", invite.getText().toString());
        // After a successful invite the button changes its label and is disabled, which blocks a
        // second invite.
        assertFalse(invite.isEnabled());
        String note = server.notifications(userId(phone)).toString();
        assertTrue(note, note.contains("دعوت به همکاری") && note.contains("شرکت نرم‌افزاری البرز"));
    }

    @Test
    public void sentApplicationsAndWithdraw() throws Exception {
        MainActivity a = AppDriver.start();
        String phone = applicant("لیلا" + (++seq));
        // The office application is sent first, so the newest-first list shows the kitchen one
        // above it.
        int office = apply(phone, 103), kitchen = apply(phone, 105);
        AppDriver.login(a, phone);
        AppDriver.tap(a, "میز کار");
        AppDriver.tap(a, "درخواست‌های من");
        String screen = screen(a);
        assertTrue(screen, screen.indexOf(KITCHEN) < screen.indexOf(OFFICE));
        // The first card's buttons belong to the kitchen application, as the details message
        // confirms.
        AppDriver.tap(a, "تاریخچه");
        assertTrue(msg().contains("در انتظار بررسی"));
        AppDriver.tap(a, "جزئیات");
        AlertDialog details = (AlertDialog) dialog();
        assertTrue(shadowOf(details).getMessage().toString().contains("آگهی: آشپز رستوران"));
        assertTrue(details.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE); // no ATS notes for seekers
        AppDriver.tap(a, "رزومه ارسالی");
        // The sent-resume button opens the resume_url stored with the application.
        assertEquals(application(kitchen).getString("resume_url"), shadowOf(a).getNextStartedActivity().getDataString());
        // Withdraw is confirmed first: "no" keeps the application.
        AppDriver.tap(a, "انصراف");
        // The withdraw confirmation's negative button leaves the status pending.
        button(AlertDialog.BUTTON_NEGATIVE, a);
        assertEquals("pending", application(kitchen).getString("status"));
        AppDriver.tap(a, "انصراف");
        button(AlertDialog.BUTTON_POSITIVE, a);
        assertEquals("وضعیت بروزرسانی شد.", toast());
        assertEquals("withdrawn", application(kitchen).getString("status"));
        assertEquals("pending", application(office).getString("status"));
        // Withdrawing notifies the ad's owner, user 1.
        assertTrue(server.notifications(1).toString().contains("انصراف از درخواست"));
        shows(a, "وضعیت: انصراف داده شده");
        // A withdrawn card loses its withdraw button, while the other application keeps its own.
        assertNull(find(cardOf(a, KITCHEN), "انصراف"));
        assertTrue(find(cardOf(a, OFFICE), "انصراف") != null);
        AppDriver.tap(a, "مشاهده آگهی");
        shows(a, KITCHEN);
    }

    @Test
    public void dashboardForBothRolesDropsStaleReply() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.tap(a, "میز کار"); // a guest is sent to the account screen
        assertFalse(screen(a).contains("میز کار کارجو"));
        String phone = applicant("سینا" + (++seq));
        apply(phone, 103);
        apply(phone, 105);
        AppDriver.login(a, phone);
        AppDriver.tap(a, "میز کار");
        // Each stat is drawn as its number followed by its label, so two applications that are
        // both pending read "2 / applications / 2 / pending".
        shows(a, "میز کار کارجو", "سلام سینا" + seq + " آزمون", "2\nدرخواست‌ها\n2\nدر انتظار بررسی", "درخواست‌های من");
        assertFalse(screen(a).contains("بانک رزومه"));
        AppDriver.tap(a, "منو");
        shadowOf((AlertDialog) dialog()).clickOnItem(8); // log out
        settle(a);
        AppDriver.login(a, AppDriver.EMPLOYER);
        AppDriver.tap(a, "میز کار");
        shows(a, "میز کار کارفرما", "آگهی‌ها", "بانک رزومه");

        // A late reply to an older request is dropped; so is one while another tab is open.
        int old = a.dashboardRequestId;
        AppDriver.tap(a, "میز کار");
        assertEquals(old + 1, a.dashboardRequestId);
        String cached = a.prefs.getString("dashboard_cache", "");
        assertTrue(cached.contains("\"role\":\"employer\""));
        String stale = "{\"display_name\":\"پاسخ کهنه\",\"stats\":{\"ads\":99}}";
        // The handler is called directly with status 200 and a crafted body, as if the server had
        // answered the request with that id.
        new ResponseHandler2(a, old, 1).onResponse(200, stale, "");
        assertFalse(screen(a).contains("پاسخ کهنه"));
        assertEquals(cached, a.prefs.getString("dashboard_cache", ""));
        AppDriver.tap(a, "خانه");
        // Even with the current id, a reply that arrives while the home tab is open is neither
        // drawn nor cached.
        new ResponseHandler2(a, a.dashboardRequestId, 1).onResponse(200, stale, "");
        assertEquals(cached, a.prefs.getString("dashboard_cache", ""));
        // The latest reply on the dashboard tab is drawn; a 401 there ends the session.
        AppDriver.tap(a, "میز کار");
        new ResponseHandler2(a, a.dashboardRequestId, 1).onResponse(200, stale, "");
        // On the dashboard tab the current reply is drawn, greeting its display_name.
        shows(a, "سلام پاسخ کهنه");
        // A 401 for the current request signs the user out and clears the cached dashboard.
        new ResponseHandler2(a, a.dashboardRequestId, 1).onResponse(401, "", "");
        assertFalse(a.session.isLoggedIn());
        assertEquals("", a.prefs.getString("dashboard_cache", ""));
    }

    // ---- helpers ----

    private static void shows(MainActivity a, String... parts) {
        // The screen is read again for each part so that the failure message shows what is on
        // screen at that moment.
        for (String part : parts) assertTrue(part + " not in:\n" + screen(a), screen(a).contains(part));
    }

    private static String msg() {
        return shadowOf((AlertDialog) dialog()).getMessage().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void button(int which, MainActivity a) throws Exception {
        ((AlertDialog) dialog()).getButton(which).performClick();
        // Settling after the click lets the dialog's action and any server round trip finish
        // before the next check.
        settle(a);
    }

    /** Settles until text shows: the resume download runs on its own thread. */
    private static void waitFor(MainActivity a, String text) throws Exception {
        // After at most 40 settles, shows fails with the current screen if the text still has not
        // appeared.
        for (int i = 0; i < 40 && !screen(a).contains(text); i++) settle(a);
        shows(a, text);
    }

    private static void openReceived(MainActivity a, String phone) throws Exception {
        AppDriver.login(a, phone);
        AppDriver.tap(a, "میز کار");
        AppDriver.tap(a, "درخواست‌های دریافتی (ATS)");
    }

    private static void filter(MainActivity a, String keyword) throws Exception {
        keyword(a).setText(keyword);
        AppDriver.tap(a, APPLY);
    }

    /** The ATS list shows exactly the employer's applications that pass keep. */
    private static void results(MainActivity a, Predicate<JSONObject> keep) throws Exception {
        // owner_id 1 limits the count to EMPLOYER's ads. For example, seven matches give "نتیجه: 7
        // رزومه".
        long n = server.applications().stream().filter(x -> x.optInt("owner_id") == 1 && keep.test(x)).count();
        shows(a, "نتیجه: " + n + " رزومه");
    }

    /** The card (list child) that holds text. */
    private static View cardOf(MainActivity a, String text) {
        View v = find(a.contentRoot, text);
        while (!(v.getParent().getParent() instanceof android.widget.ScrollView)) v = (View) v.getParent();
        return v;
    }

    private static List<View> all(View root, Class<?> type) {
        List<View> out = new ArrayList<>();
        // Pre-order: the root comes before its children, so index 0 is the first match in layout
        // order.
        if (type.isInstance(root)) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    private static EditText keyword(MainActivity a) {
        // The keyword box is the first EditText on the ATS screen.
        return (EditText) all(a.contentRoot, EditText.class).get(0);
    }

    /** ATS filter spinners: 0 stage, 1 ad, 2 sort, 3 priority, 4 minimum match. */
    private static Spinner spinner(MainActivity a, int n) {
        // The index follows layout order, which the comment above maps to filters.
        return (Spinner) all(a.contentRoot, Spinner.class).get(n);
    }

    private static List<String> titles(Spinner s) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) out.add(String.valueOf(s.getItemAtPosition(i)));
        return out;
    }

    private static JSONObject application(int id) throws Exception {
        // A missing id throws NoSuchElementException.
        return server.applications().stream().filter(x -> x.optInt("id") == id).findFirst().orElseThrow();
    }

    private static int userId(String phone) throws Exception {
        return server.userByPhone(phone).getJSONObject("user").getInt("id");
    }

    /** A new job seeker in Qazvin, registered on the stand-in as from another phone; returns the phone. */
    private static String applicant(String firstName) throws Exception {
        // phones is raised before formatting, so every call gets a new number.
        String phone = String.format("0938%07d", ++phones);
        // Verifying a code for an unregistered phone returns a registration_token, which register
        // needs.
        JSONObject reg = call("POST", "auth/otp/verify", null, new JSONObject().put("phone", phone).put("code", code(phone)));
        call("POST", "auth/register", null, new JSONObject().put("phone", phone).put("registration_token", reg.getString("registration_token"))
                .put("role", "job_seeker").put("first_name", firstName).put("last_name", "آزمون").put("city_term_id", 11)
                .put("email", phone + "@mail.example").put("category_key", "admin").put("skills", "اکسل، بایگانی، امور اداری"));
        return phone;
    }

    private static int apply(String phone, int adId) throws Exception {
        // Returns the id of the new application that the server created.
        return call("POST", "applications", token(phone), new JSONObject().put("ad_id", adId).put("message", "سلام")).getInt("id");
    }

    private static String code(String phone) throws Exception {
        call("POST", "auth/otp/request", null, new JSONObject().put("phone", phone));
        // Each request issues a fresh code, which is read straight from the server.
        return server.lastCode(phone);
    }

    private static String token(String phone) throws Exception {
        // For a registered phone, verify returns a bearer token. Every call logs in again with a
        // new code.
        return call("POST", "auth/otp/verify", null, new JSONObject().put("phone", phone).put("code", code(phone))).getString("token");
    }

    private static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(true);
        // Every request writes a JSON body, so each one is sent with output enabled.
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Any status of 300 or more fails the test with the method, path and code.
        if (c.getResponseCode() >= 300) throw new AssertionError(method + " " + path + ": " + c.getResponseCode());
        // The reply is parsed as a JSON object, so a non-object body throws JSONException.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
