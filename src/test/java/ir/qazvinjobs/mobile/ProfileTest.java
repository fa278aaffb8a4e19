/*
 * Drives profile editing, file uploads, the AI writing and image helpers, and resume PDF handling
 * through a Robolectric-run MainActivity. Each test creates new accounts with signUp, which sends
 * the OTP and registration calls to AppDriver.server over HttpURLConnection and then logs the app
 * in, so no test inherits another's profile. Helpers find views by hint, label or predicate, and
 * answer document pickers with content URIs under StoryFileProvider's authority. waitFor polls
 * when work needs several settle rounds to finish. Assertions read toasts, the uploadStatus line,
 * prefs such as me_cache, and the user record stored on the server.
 */
package ir.qazvinjobs.mobile;

import static ir.qazvinjobs.mobile.AppDriver.find;
import static ir.qazvinjobs.mobile.AppDriver.screen;
import static ir.qazvinjobs.mobile.AppDriver.settle;
import static ir.qazvinjobs.mobile.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import app.ui.ColorPalette;
import app.ui.ResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The profile, its files and the AI helpers, through the app's own views. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The toast shown once the AI resume is built and added to the profile; waitFor polls for it.
     */
    private static final String BUILT = "رزومه حرفه‌ای یک‌صفحه‌ای با هوش مصنوعی ساخته و به پرونده شما اضافه شد ✓";
    /**
     * The status text shown after a profile file uploads successfully.
     */
    private static final String SAVED = "فایل پروفایل با موفقیت ذخیره شد ✓";
    // Each test signs up its own accounts; the stand-in server is one per JVM.
    private static int counter;

    private static JSONObject post(String path, String token, JSONObject body) throws Exception {
        // Sends the body as UTF-8 JSON and parses the reply as a JSONObject. The bearer header is
        // added only when a token is given.
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws for an error status, so a refused call fails the test right here.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A new account on the stand-in, signed in through the app. */
    private static String signUp(MainActivity a, String role, JSONObject extra) throws Exception {
        // Gives eleven digits: 0935 followed by seven from time plus counter. For example,
        // millis/10 = 170000001234 with counter 0 leaves 1234 mod 10^7, padded to 09350001234.
        String phone = String.format("0935%07d", (System.currentTimeMillis() / 10 + counter++) % 10000000);
        post("auth/otp/request", null, new JSONObject().put("phone", phone));
        // The code is the last one the server recorded for this phone. The verify reply returns
        // the registration_token that the register call requires.
        JSONObject v = post("auth/otp/verify", null, new JSONObject().put("phone", phone).put("code", AppDriver.server.lastCode(phone)));
        // extra is changed in place. Its role-specific fields, such as skills or company_name, are
        // sent along with the fixed name, city term 11 and address.
        post("auth/register", null, extra.put("phone", phone).put("registration_token", v.getString("registration_token")).put("role", role)
                .put("first_name", "نگار").put("last_name", "کاظمی").put("city_term_id", 11).put("address", "قزوین"));
        AppDriver.login(a, phone);
        return phone;
    }

    private static View first(View root, Predicate<View> test) {
        // Depth-first pre-order search that returns the first view passing the test, or null.
        if (test.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = first(((ViewGroup) root).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private static EditText field(MainActivity a, String hint) {
        // String.valueOf turns a null hint into the text null, so views without a hint never match
        // a real hint.
        return (EditText) first(a.contentRoot, v -> v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())));
    }

    private static String text(MainActivity a, String hint) {
        return field(a, hint).getText().toString();
    }

    private static Spinner spinner(MainActivity a, String label) {
        // Takes the first spinner under the label's parent, so the label and its spinner must
        // share a container.
        return (Spinner) first((View) find(a.contentRoot, label).getParent(), v -> v instanceof Spinner);
    }

    private static Button button(MainActivity a, String label) {
        return (Button) first(a.contentRoot, v -> v instanceof Button && label.equals(((Button) v).getText().toString()));
    }

    private static boolean checked(MainActivity a, String chip) {
        return ((CompoundButton) find(a.contentRoot, chip)).isChecked();
    }

    private static void click(MainActivity a, View v) throws Exception {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle(a);
    }

    private static void dialogButton(MainActivity a, int which) throws Exception {
        ((AlertDialog) AppDriver.dialog()).getButton(which).performClick();
        settle(a);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitFor(MainActivity a, BooleanSupplier done) throws Exception {
        // Runs at most 20 settle rounds and stops early once done holds. It never fails on its
        // own, so the caller's next assertion reports a timeout.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) settle(a);
    }

    /** Answers the document picker the last tap opened with a file a documents app would serve as content. */
    private static void pick(MainActivity a, String name, byte[] bytes) throws Exception {
        // PDFs go under resume_share and the provider's /resume/ path; other files go under
        // story_share and its root path.
        boolean pdf = name.endsWith(".pdf");
        File dir = new File(a.getCacheDir(), pdf ? "resume_share" : "story_share");
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), bytes);
        Uri uri = Uri.parse("content://" + StoryFileProvider.authority(a) + (pdf ? "/resume/" : "/") + name);
        // Provider file descriptors need JDK internals Robolectric can't open here; the bytes are the same.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        // Registering first means the activity reads the given bytes when it opens the uri.
        pickUri(a, uri);
    }

    private static void pickUri(MainActivity a, Uri uri) throws Exception {
        Intent picker = shadowOf(a).getNextStartedActivity();
        // Checks that the last tap really opened the document picker, then answers it with
        // RESULT_OK and the uri.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        settle(a);
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 80x80 all-black RGB image, encoded as JPEG by the desktop ImageIO available in the
        // JVM that runs Robolectric.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 80, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static String status(MainActivity a) {
        return a.uploadStatus.getText().toString();
    }

    @Test
    public void profileFromCacheThenFreshStaleReplyDropped() throws Exception {
        MainActivity a = AppDriver.start();
        String phone = signUp(a, "job_seeker", new JSONObject());
        // The first name is changed on the server directly, so the copy cached at login and the
        // fresh copy differ.
        post("me", a.session.getToken(), new JSONObject().put("first_name", "نسیم"));
        View tab = find(a.getWindow().getDecorView(), "حساب");
        tab.performClick();
        // The copy saved at login shows at once, the server's copy when it answers.
        assertTrue(screen(a).contains("نگار کاظمی"));
        settle(a);
        // The fresh reply replaced the header and was also written to me_cache.
        assertTrue(screen(a).contains("نسیم کاظمی\n" + phone + " · حساب کارجو"));
        assertTrue(a.prefs.getString("me_cache", "").contains("نسیم"));

        // A reply that lands after logout belongs to no one: no redraw, no cache.
        tab.performClick();
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) a.api.executor;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
        find(a.contentRoot, "خروج از حساب").performClick();
        settle(a);
        // The reply handled after logout neither writes me_cache nor draws the changed name.
        assertEquals("", a.prefs.getString("me_cache", ""));
        assertFalse(screen(a).contains("نسیم"));
    }

    @Test
    public void seekerEditsSkillsTitleAndSaves() throws Exception {
        MainActivity a = AppDriver.start();
        // Kotlin comes in as a skill at sign-up, before any category is chosen.
        String phone = signUp(a, "job_seeker", new JSONObject().put("skills", new JSONArray().put("Kotlin")));
        tap(a, "حساب");
        // Choosing the first category shows its title suggestions and skill chips.
        spinner(a, "حوزه تخصصی").setSelection(1);
        settle(a);
        // Tapping a title suggestion fills the job-title field with it.
        tap(a, "برنامه‌نویس");
        assertEquals("برنامه‌نویس", text(a, "عنوان شغلی مورد نظر"));
        tap(a, "Git");
        tap(a, "پایگاه داده");
        // A saved skill outside the category's list stays as a ticked chip; unticking drops it.
        assertTrue(checked(a, "Kotlin"));
        tap(a, "Kotlin");
        // Ticked chips draw white text and unticked ones draw textDarkColor.
        assertEquals(android.graphics.Color.WHITE, ((CompoundButton) find(a.contentRoot, "Git")).getCurrentTextColor());
        assertEquals(ColorPalette.textDarkColor, ((CompoundButton) find(a.contentRoot, "Kotlin")).getCurrentTextColor());
        // The career level at position 2 is the value the server and the spinner are checked
        // against below.
        spinner(a, "سطح شغلی").setSelection(2);
        field(a, "ایمیل").setText("negar-at-mail");
        tap(a, "ذخیره تغییرات پروفایل");
        // An invalid email is refused locally with a toast, and the save button stays enabled for
        // another try.
        assertEquals("ایمیل معتبر نیست.", toast());
        assertTrue(button(a, "ذخیره تغییرات پروفایل").isEnabled());

        field(a, "ایمیل").setText("negar@mail.example");
        tap(a, "ذخیره تغییرات پروفایل");
        // The saved profile is also turned into the AI resume.
        waitFor(a, () -> ShadowToast.showedToast(BUILT));
        // Both toasts must have appeared: the profile update first, then the AI resume built from
        // the saved profile.
        assertTrue(ShadowToast.showedToast("پروفایل با موفقیت بروزرسانی شد.") && ShadowToast.showedToast(BUILT));
        assertTrue(screen(a).contains("میز کار کارجو"));
        JSONObject resume = AppDriver.server.userByPhone(phone).getJSONObject("resume");
        assertEquals("برنامه‌نویس", resume.getString("resume_headline"));
        // Kotlin is gone. The expected order is not the tap order, since Git was tapped before the
        // database chip.
        assertEquals("[\"پایگاه داده\",\"Git\"]", resume.getJSONArray("skills").toString());
        assertEquals("کارشناس", resume.getString("career_level"));
        assertEquals("فناوری اطلاعات و برنامه‌نویسی", resume.getString("job_family"));

        tap(a, "حساب");
        // On reopening, the chips and the spinner are drawn from the saved profile.
        assertTrue(checked(a, "Git") && !checked(a, "شبکه"));
        assertEquals("کارشناس", MainActivity.spinnerValue(spinner(a, "سطح شغلی")));
    }

    @Test
    public void employerSavesCompanyAndAiIntro() throws Exception {
        MainActivity a = AppDriver.start();
        String phone = signUp(a, "employer", new JSONObject().put("company_name", "کارگاه نور").put("company_activity", "چاپ"));
        tap(a, "حساب");
        // The employer profile shows the logo section directly after the account-type line.
        assertTrue(screen(a).contains("حساب کارفرما\nلوگوی مجموعه\nانتخاب لوگوی شرکت"));
        field(a, "نام شرکت یا مجموعه").setText("کارگاه نور قزوین");
        spinner(a, "اندازه سازمان").setSelection(2);
        tap(a, "صمیمی");
        tap(a, "تیمی");
        tap(a, "بیمه");
        // The intro comes from the saved company; the instructions sent along are not echoed.
        tap(a, "نوشتن معرفی با هوش مصنوعی");
        String intro = text(a, "معرفی کوتاه شرکت");
        // The intro uses the company name saved at sign-up, not the edited name still unsaved in
        // the field.
        assertEquals("کارگاه نور در قزوین در زمینه چاپ فعالیت می‌کند.", intro);
        assertEquals("متن حرفه\u200cای توسط هوش مصنوعی آماده شد.", toast());
        tap(a, "ذخیره تغییرات پروفایل");
        assertEquals("پروفایل با موفقیت بروزرسانی شد.", toast());
        JSONObject user = AppDriver.server.userByPhone(phone);
        assertEquals("کارگاه نور قزوین", user.getString("company_name"));
        // Spinner position 2 is saved as its label in company_size.
        assertEquals("۱۱ تا ۵۰ نفر", user.getString("company_size"));
        // Only the culture chips go to company_culture; the third chip tapped is not among them.
        assertEquals("[\"صمیمی\",\"تیمی\"]", user.getJSONArray("company_culture").toString());
        assertEquals(intro, user.getString("company_desc"));
        assertTrue(screen(a).contains("میز کار کارفرما"));
    }

    @Test
    public void uploadsFacePhotoLogoAndResume() throws Exception {
        MainActivity a = AppDriver.start();
        String phone = signUp(a, "job_seeker", new JSONObject());
        tap(a, "حساب");
        tap(a, "انتخاب عکس اصلی چهره");
        pick(a, "face.jpg", jpeg());
        assertEquals("عکس اصلی ذخیره شد ✓ حالا نسخه حرفه‌ای محیط کار را بسازید.", status(a));
        // The uploaded face photo's attachment id is kept on the activity and equals the server's
        // profile_photo_id.
        assertEquals(AppDriver.server.userByPhone(phone).getInt("profile_photo_id"), a.facePhotoAttachmentId);

        // A text file is refused before it is sent, in red.
        File notes = new File(a.getCacheDir(), "notes.txt");
        Files.writeString(notes.toPath(), "not a resume");
        tap(a, "بارگذاری فایل رزومه (PDF)");
        // A file: uri to a text file, which the provider does not serve.
        pickUri(a, Uri.fromFile(notes));
        assertEquals("نوع فایل انتخاب‌شده پشتیبانی نمی‌شود.", status(a));
        assertEquals(ColorPalette.redColor, a.uploadStatus.getCurrentTextColor());
        // After the refusal the upload button is usable again.
        assertTrue(button(a, "بارگذاری فایل رزومه (PDF)").isEnabled());

        tap(a, "بارگذاری فایل رزومه (PDF)");
        // A PDF header padded with 2000 bytes passes the type check and uploads.
        pick(a, "cv.pdf", ("%PDF-1.4 " + "x".repeat(2000)).getBytes(StandardCharsets.UTF_8));
        assertEquals(SAVED, status(a));
        assertTrue(AppDriver.server.userByPhone(phone).getString("resume_file_url").endsWith(".pdf"));
        // A successful upload clears me_cache, so the next profile opening reads the server's
        // copy.
        assertEquals("", a.prefs.getString("me_cache", ""));
        tap(a, "حساب");
        // The profile now offers to replace the existing resume file.
        assertTrue(screen(a).contains("جایگزینی فایل رزومه (PDF)"));

        // A second sign-up on the same activity switches it to a new employer account.
        String employer = signUp(a, "employer", new JSONObject());
        tap(a, "حساب");
        tap(a, "انتخاب لوگوی شرکت");
        pick(a, "logo.jpg", jpeg());
        assertEquals(SAVED, status(a));
        assertTrue(AppDriver.server.userByPhone(employer).getString("company_logo_url").endsWith(".jpg"));
    }

    @Test
    public void aiPhotoFromTheSavedFacePhoto() throws Exception {
        MainActivity a = AppDriver.start();
        String phone = signUp(a, "job_seeker", new JSONObject().put("category_key", "sales"));
        tap(a, "حساب");
        Button ai = button(a, "ساخت عکس حرفه‌ای محیط کار با هوش مصنوعی");
        // Without a face photo the button is off; a click that still gets through only explains why.
        assertFalse(ai.isEnabled());
        // performClick runs the listener even on a disabled view, so the listener itself has to
        // check for the face photo.
        ai.performClick();
        assertEquals("ابتدا عکس اصلی چهره را بارگذاری کنید.", toast());

        tap(a, "انتخاب عکس اصلی چهره");
        pick(a, "face.jpg", jpeg());
        assertTrue(ai.isEnabled());
        ai.performClick();
        // While the image is being built, the button shows a progress label.
        assertEquals("در حال ساخت عکس حرفه‌ای...", ai.getText().toString());
        settle(a);
        assertEquals("عکس حرفه‌ای محیط کار با هوش مصنوعی آماده شد ✓", status(a));
        assertTrue(ai.isEnabled());
        // The new photo clears me_cache, as uploads do.
        assertEquals("", a.prefs.getString("me_cache", ""));
        // Made right after the upload, it is framed in the profile's category colour (the stand-in's, for sales).
        String url = (String) a.profileImageView.getTag();
        // Masking pixel (0,0) with 0xFFFFFF drops the alpha channel before comparing it with the
        // frame colour.
        assertEquals(0xFB8C00, javax.imageio.ImageIO.read(new URL(url)).getRGB(0, 0) & 0xFFFFFF);
        // The profile opened again shows the AI photo; the face photo stays the source of the next one.
        tap(a, "حساب");
        assertEquals(url, a.profileImageView.getTag());
        // The server's profile_photo_id still points at the face photo.
        assertEquals(a.facePhotoAttachmentId, AppDriver.server.userByPhone(phone).getInt("profile_photo_id"));
    }

    @Test
    public void aiResumeBuiltDownloadedReported() throws Exception {
        MainActivity a = AppDriver.start();
        signUp(a, "job_seeker", new JSONObject().put("resume_headline", "انباردار"));
        tap(a, "حساب");
        tap(a, "ساخت رزومه با هوش مصنوعی");
        AlertDialog prompt = (AlertDialog) AppDriver.dialog();
        // Confirming the prompt closes it at once; the build finishes in the background and
        // reports by toast.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(prompt.isShowing());
        waitFor(a, () -> ShadowToast.showedToast(BUILT));
        assertTrue(ShadowToast.showedToast(BUILT));
        assertFalse(AppDriver.dialog().isShowing());
        File pdf = new File(a.getCacheDir(), "resume_share/qazvinjobs-professional-resume.pdf");
        // ISO_8859_1 maps every byte to one char, so the binary PDF can be searched as text. The
        // file must hold at least 1024 bytes.
        String bytes = Files.readString(pdf.toPath(), StandardCharsets.ISO_8859_1);
        assertTrue(bytes.startsWith("%PDF") && bytes.contains("Professional resume") && pdf.length() >= 1024);
    }

    @Test
    public void aiTextHelpersOnAdFormAndResumeSummary() throws Exception {
        MainActivity a = AppDriver.start();
        signUp(a, "employer", new JSONObject().put("company_name", "کارگاه نور"));
        tap(a, "ثبت آگهی");
        String content = "شرح وظایف و ویژگی‌های موقعیت شغلی";
        // (e) and (a) need a title (or, for (a), a category) first.
        tap(a, "ساخت متن آماده آگهی (بدون اینترنت)");
        assertEquals("ابتدا عنوان آگهی را وارد کنید.", toast());
        tap(a, "نوشتن شرح با هوش مصنوعی");
        assertEquals("ابتدا عنوان یا گروه شغلی را مشخص کنید.", toast());
        // The title field, found by its hint.
        field(a, "مثلاً کارشناس فروش").setText("حسابدار");
        // (a) the short description goes straight into the empty field.
        tap(a, "نوشتن شرح با هوش مصنوعی");
        String description = text(a, content);
        // The description is built from the company name and the title that were just entered.
        assertTrue(description, description.startsWith("کارگاه نور در قزوین برای حوزه کار نیروی «حسابدار» استخدام می‌کند."));
        assertEquals("شرح کوتاه سئو شده آماده شد.", toast());
        // (d) smart fill fills only what is empty.
        field(a, "بیمه، پاداش، سرویس و سایر مزایا").setText("بیمه تکمیلی");
        tap(a, "تکمیل هوشمند فرم");
        assertEquals("هوش مصنوعی 1 بخش خالی را تکمیل کرد.", toast());
        assertTrue(text(a, "شرایط و مهارت‌های لازم").startsWith("آشنایی با کارهای «حسابدار»"));
        assertEquals("بیمه تکمیلی", text(a, "بیمه، پاداش، سرویس و سایر مزایا"));
        // (e) over existing text the user chooses: append.
        tap(a, "ساخت متن آماده آگهی (بدون اینترنت)");
        // The neutral button appends: the new text follows the existing description after a blank
        // line.
        dialogButton(a, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(text(a, content).startsWith(description + "\n\nاستخدام حسابدار"));

        // (c) the resume summary on a job seeker's profile.
        signUp(a, "job_seeker", new JSONObject().put("resume_headline", "حسابدار ارشد").put("study_field", "حسابداری"));
        tap(a, "حساب");
        tap(a, "نوشتن خلاصه با هوش مصنوعی");
        assertEquals("نگار کاظمی، حسابدار ارشد. دانش‌آموخته حسابداری.", text(a, "خلاصه حرفه‌ای"));
    }

    @Test
    public void freeTextSubmitTypedAndFixed() throws Exception {
        MainActivity a = AppDriver.start();
        // The new seeker's server id, used to find its application.
        int me = AppDriver.server.userByPhone(signUp(a, "job_seeker", new JSONObject())).getInt("id");
        // Typed text: the cover note of an application (ActionClickListener2's default branch).
        tap(a, "خانه");
        // The first apply button on the home list opens the form.
        click(a, button(a, "ارسال رزومه"));
        ((EditText) first(a.contentRoot, v -> v instanceof EditText)).setText("  سه سال سابقه دارم.  ");
        Button send = button(a, "ارسال رزومه");
        click(a, send);
        assertTrue(AppDriver.server.applications().stream().anyMatch(x -> x.optInt("sender_id") == me && x.optString("message").equals("سه سال سابقه دارم.")));
        assertEquals("درخواست ارسال شد", send.getText().toString());
        assertFalse(send.isEnabled());
        assertTrue(toast().startsWith("رزومه شما برای آگهی «"));
        // The same job again: refused, and the button is ready for another try.
        tap(a, "خانه");
        click(a, button(a, "ارسال رزومه"));
        // A new button reference, taken after the form was opened again.
        send = button(a, "ارسال رزومه");
        click(a, send);
        assertEquals("قبلاً برای این آگهی رزومه فرستاده‌اید.", toast());
        assertTrue(send.isEnabled());

        // Fixed text: the employer's preset invitation from the resume bank.
        AppDriver.login(a, AppDriver.EMPLOYER);
        click(a, find(a.contentRoot, "بانک رزومه"));
        // Invitations are counted as notifications across all users, before and after the tap.
        int before = invitations();
        Button invite = button(a, "ارسال دعوت همکاری");
        click(a, invite);
        // One invite adds exactly one notification, and the button reports that it was sent.
        assertEquals(before + 1, invitations());
        assertEquals("دعوت همکاری ارسال شد", invite.getText().toString());
        assertEquals("دعوت به همکاری برای کارجو با موفقیت ارسال شد.", toast());
    }

    private static int invitations() throws Exception {
        // Sums the notifications of every user on the server, so a new one is counted wherever it
        // lands.
        int n = 0;
        for (JSONObject u : AppDriver.server.users()) n += AppDriver.server.notifications(u.getInt("id")).size();
        return n;
    }

    @Test
    public void resumePdfOpenedSharedPrinted() throws Exception {
        MainActivity a = AppDriver.start();
        signUp(a, "job_seeker", new JSONObject());
        tap(a, "حساب");
        tap(a, "مشاهده PDF");
        // Waits for the view intent, because the PDF is fetched before it is opened.
        waitFor(a, () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
        Uri uri = view.getData();
        File pdf = new File(a.getCacheDir(), "resume_share/qazvinjobs-professional-resume.pdf");
        // The provider lends exactly the downloaded file.
        android.database.Cursor c = a.getContentResolver().query(uri, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(pdf.getName() + " " + pdf.length(), c.getString(0) + " " + c.getLong(1));
        c.close();
        assertEquals("application/pdf", a.getContentResolver().getType(uri));
        tap(a, "ارسال PDF");
        waitFor(a, () -> shadowOf(a).peekNextStartedActivity() != null);
        // Sharing goes through a chooser whose EXTRA_INTENT is the ACTION_SEND intent streaming
        // the same uri.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // An applicant's resume, as the employer opens it from the desk.
        AppDriver.login(a, AppDriver.EMPLOYER);
        tap(a, "میز کار");
        click(a, find(a.contentRoot, "درخواست‌های دریافتی (ATS)"));
        // Opens the applicant's resume from the list of received applications.
        click(a, find(a.contentRoot, "رزومه"));
        waitFor(a, () -> screen(a).contains("پیش‌نمایش رزومه آماده نشد"));
        // Robolectric has no working ParcelFileDescriptor/PdfRenderer, so the preview fails after a good download.
        assertTrue(screen(a).contains("پیش‌نمایش رزومه آماده نشد؛ دوباره تلاش کنید."));
        String bytes = Files.readString(pdf.toPath(), StandardCharsets.ISO_8859_1);
        // The cached file now holds the applicant's downloaded PDF, not the AI resume.
        assertTrue(bytes.startsWith("%PDF") && !bytes.contains("Professional resume"));
        // So its open/share/print buttons (ResumeViewBuilder) can't be reached here; open and share go through
        // the same openUri/shareUri as the profile's buttons above.
    }

    @Test
    public void aiTextFallbackWhenTheAssistantFails() throws Exception {
        MainActivity a = AppDriver.start();
        signUp(a, "employer", new JSONObject());
        tap(a, "حساب");
        EditText intro = field(a, "معرفی کوتاه شرکت");
        Button write = button(a, "نوشتن معرفی با هوش مصنوعی");
        // Semicolon-separated fields. As the expected text shows, the fallback keeps only the name
        // and the culture, and drops the empty activity field, the current text and the length
        // instruction.
        String prompt = "یک معرفی بنویس. نام مجموعه: نور؛ حوزه فعالیت: ؛ فرهنگ: صمیمی، تیمی؛ متن فعلی: قدیمی. خروجی ۱۲۰ کلمه باشد.";
        // The replies a failing assistant gives (the stand-in never fails, so they are handed to the app's handler).
        write.setEnabled(false);
        // Status 503 takes the local fallback. The button, disabled just before, is enabled again
        // afterwards.
        new ResponseHandler(a, write, "نوشتن", intro, "company", prompt).onResponse(503, "", "");
        assertEquals("معرفی مجموعه ما:\n• نام مجموعه: نور\n• فرهنگ: صمیمی، تیمی", intro.getText().toString());
        assertEquals("ارتباط آنلاین برقرار نشد؛ پیشنهاد حرفه\u200cای جایگزین آماده شد.", toast());
        assertTrue(write.isEnabled());
        // Over the user's own text it asks first; cancel keeps it, replace takes the local text.
        intro.setText("متن خودم");
        // An unparsable 200 reply also falls back. Because the field holds the user's own text, a
        // dialog asks before replacing it.
        new ResponseHandler(a, write, "x", intro, "resume", "سابقه: ۳ سال؛ رشته: حسابداری").onResponse(200, "not json", "");
        dialogButton(a, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("متن خودم", intro.getText().toString());
        // A reply with empty text also counts as a failure. Replacing fills the field with bullets
        // built from the prompt's two fields.
        new ResponseHandler(a, write, "x", intro, "resume", "سابقه: ۳ سال؛ رشته: حسابداری").onResponse(200, "{\"text\":\"\"}", "");
        dialogButton(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals("خلاصه توانمندی‌های من:\n• سابقه: ۳ سال\n• رشته: حسابداری", intro.getText().toString());
    }
}
