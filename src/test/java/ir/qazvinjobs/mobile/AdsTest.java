/*
 * Drives the employer's ad flows end to end under Robolectric: each test starts MainActivity
 * through AppDriver, signs in as the employer, works the posting form, the my-ads cards and their
 * dialogs, then checks toasts, dialog messages and the ad as StandInServer stores it. Titles get a
 * nanoTime suffix because the server starts once and every test shares it, so ads from earlier
 * tests stay around. Store purchases are modelled by the static PurchaseRecord.PAID list, which
 * tests fill before or between taps and which forgetPurchases empties afterwards. The private
 * helpers wrap form input, dialog buttons and card taps, and each one settles the app before the
 * next assertion.
 */
package ir.qazvinjobs.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import purchases.PurchaseRecord;

/** Employer ads: post and edit through the form, my ads, delete, bump/feature and the store purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @After
    public void forgetPurchases() {
        // PAID is static and outlives each test, and the bump test shows a paid record in it lets
        // a purchase go through, so a leftover record would change the outcome of later tests.
        PurchaseRecord.PAID.clear();
    }

    @Test
    public void numberFieldStepsWithinItsRange() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.EMPLOYER);
        AppDriver.tap(a, "ثبت آگهی");
        select(a, "category_key", 2); // sales: headcount 1 to 20
        // The headcount field is read only after select has settled, because choosing the category
        // is what puts the dynamic: fields into formInputs.
        EditText headcount = (EditText) a.formInputs.get("dynamic:headcount");
        AppDriver.tap(a, "+");
        AppDriver.tap(a, "+");
        assertEquals("2", headcount.getText().toString());
        // Three taps down from 2 stop at 1: the value clamps at the lower bound instead of going
        // to -1.
        for (int i = 0; i < 3; i++) AppDriver.tap(a, "−");
        assertEquals("1", headcount.getText().toString());
        // Typing the maximum and stepping up leaves 20, the upper bound, and fieldValue reports
        // the same text the EditText shows.
        headcount.setText("20");
        AppDriver.tap(a, "+");
        assertEquals("20", a.fieldValue("dynamic:headcount"));
    }

    @Test
    public void postAdThroughFormFindItBySearchAndEditIt() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.EMPLOYER);
        AppDriver.tap(a, "ثبت آگهی");
        // Right after signing in, the profile's category is preselected.
        assertEquals("فناوری اطلاعات و برنامه‌نویسی", a.fieldValue("category_key"));
        // Position 0 means no category, so submit is refused; each following submitExpecting adds
        // one more missing piece, which pins the validation order: category, required texts,
        // company name, schedule pattern, days, end time, then the cooperation type field.
        select(a, "category_key", 0);
        submitExpecting(a, "یک گروه شغلی انتخاب کنید.");
        select(a, "category_key", 1);
        // Tapping a title suggestion copies it into the title field; the test then replaces it
        // with a unique title.
        AppDriver.tap(a, "برنامه‌نویس اندروید");
        assertEquals("برنامه‌نویس اندروید", a.fieldValue("title"));
        String title = "برنامه‌نویس اندروید شعبه " + System.nanoTime() % 100000;
        text(a, "title", title);
        submitExpecting(a, "عنوان، شرح کوتاه، گروه شغلی و شهر الزامی است.");
        text(a, "content", "توسعه اپلیکیشن فروشگاهی با جاوا");
        text(a, "company_name", "");
        submitExpecting(a, "نام شرکت / مجموعه را وارد کنید.");
        text(a, "company_name", "البرز شعبه دو");
        submitExpecting(a, "الگوی روز و ساعت کاری را انتخاب کنید.");
        select(a, "schedule_mode", 1);
        submitExpecting(a, "برای این الگوی کاری، روزهای همکاری را مشخص کنید.");
        AppDriver.tap(a, "شنبه");
        AppDriver.tap(a, "دوشنبه");
        pickTime(a, "work_start", 9, 30);
        // A start time alone is not enough, and the form asks for the end time next.
        submitExpecting(a, "ساعت پایان را از کادر انتخاب کنید.");
        pickTime(a, "work_end", 17, 0);
        submitExpecting(a, "فیلد «نوع همکاری» الزامی است.");
        select(a, "dynamic:cooperation_type", 2);
        text(a, "dynamic:salary_range", "۶۰ تا ۸۰ میلیون تومان");
        AppDriver.tap(a, "جاوا");
        AppDriver.tap(a, "Git");
        AppDriver.tap(a, "تماس تلفنی");
        AppDriver.tap(a, "چت در برنامه");
        // Phone and in-app chat alone are refused; after SMS is added, the stored contact.sms
        // equals AppDriver.EMPLOYER, the number used to sign in.
        submitExpecting(a, "حداقل یک روش ارتباط معتبر لازم است.");
        AppDriver.tap(a, "پیامک");
        // The optional section has to be expanded before the requirements field is filled.
        AppDriver.tap(a, "توضیحات تکمیلی (اختیاری)");
        text(a, "requirements", "دو سال سابقه");
        AppDriver.tap(a, "انتخاب تصویر");
        // The image button started a picker activity; pickImage answers it with a generated PNG,
        // and the status text then confirms the upload.
        pickImage(a);
        assertEquals("تصویر با موفقیت بارگذاری شد ✓", a.imageStatusText.getText().toString());
        AppDriver.tap(a, "ثبت آگهی");
        assertEquals("آگهی با موفقیت ثبت شد و در داشبورد قابل پیگیری است.", ShadowToast.getTextOfLatestToast());
        // After a successful post the app switches to tab index 3.
        assertEquals(3, a.currentTab);
        JSONObject ad = adTitled(title);
        assertEquals("it", ad.optString("category_key"));
        assertEquals("پاره‌وقت", ad.getJSONObject("fields").optString("cooperation_type"));
        assertEquals("[\"جاوا\",\"Git\"]", ad.getJSONObject("fields").optJSONArray("skills").toString());
        assertEquals("09:30", ad.getJSONObject("work").optString("start"));
        assertEquals("دو سال سابقه", ad.optString("requirements"));
        assertTrue(ad.optString("image_url").startsWith("http"));
        assertEquals("09120000001", ad.getJSONObject("contact").optString("sms"));

        // The app's own search finds it, first by highest salary, with its salary on the card and the detail.
        AppDriver.tap(a, "جستجو");
        ((EditText) a.contentRoot.findViewWithTag("search_input")).setText("برنامه‌نویس اندروید");
        ((Spinner) AppDriver.find(a.contentRoot, "جدیدترین").getParent()).setSelection(2);
        AppDriver.tap(a, "جستجو");
        List<String> found = AppDriver.texts(a.resultsContainer);
        // In the results text, index 1 is the card title and index 3 its salary line; the screen
        // dump is the failure message.
        assertEquals(AppDriver.screen(a), title, found.get(1));
        assertEquals("حقوق: ۶۰ تا ۸۰ میلیون تومان", found.get(3));
        AppDriver.tap(a, title);
        assertTrue(AppDriver.texts(a.contentRoot).contains("حقوق: ۶۰ تا ۸۰ میلیون تومان"));

        // Edit: the form comes back filled, and the change is saved in place.
        openMyAds(a);
        tapInCard(a, title, "ویرایش");
        assertEquals("پاره‌وقت", a.fieldValue("dynamic:cooperation_type"));
        // The edit form reloads multi-select values in their stored order, as well as the
        // requirements text.
        assertEquals("[\"شنبه\",\"دوشنبه\"]", a.selectedValues("work_days").toString());
        assertEquals("[\"جاوا\",\"Git\"]", a.selectedValues("dynamic:skills").toString());
        assertEquals("دو سال سابقه", a.fieldValue("requirements"));
        text(a, "title", title + " فوری");
        AppDriver.tap(a, "ذخیره تغییرات");
        assertEquals("تغییرات آگهی ذخیره شد.", ShadowToast.getTextOfLatestToast());
        // The ad read back by the original id holds the new title, so saving updated it in place,
        // and image_url is unchanged because no new image was picked.
        JSONObject saved = AppDriver.server.ad(ad.getInt("id"));
        assertEquals(title + " فوری", saved.optString("title"));
        assertEquals(ad.optString("image_url"), saved.optString("image_url"));
    }

    @Test
    public void myAdsShowStatisticsAndDeleteMovesAdToTrash() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.EMPLOYER);
        int id = newAd(a, "ویزیتور پخش مواد غذایی " + System.nanoTime() % 100000);
        String title = AppDriver.server.ad(id).optString("title");
        openMyAds(a);
        // A fresh ad's card line shows the published status with zero views and zero requests.
        assertTrue(AppDriver.screen(a).contains("منتشر شده · بازدید 0 · درخواست 0"));
        tapInCard(a, title, "آمار");
        // The stats dialog lists status, views, applications, bump count and featured state, one
        // per line.
        assertEquals("وضعیت: منتشر شده\nبازدید: 0\nرزومه / درخواست: 0\nتعداد نردبان: 0\nوضعیت ویژه: غیرفعال", dialogMessage());
        tapInCard(a, title, "حذف");
        assertEquals("آگهی «" + title + "» به زباله‌دان منتقل شود؟", dialogMessage());
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals("آگهی حذف شد.", ShadowToast.getTextOfLatestToast());
        // Confirming only moves the ad to trash status; the server still returns the record by id.
        assertEquals("trash", AppDriver.server.ad(id).optString("status"));
        // The list on screen is drawn again without it.
        assertTrue(AppDriver.screen(a).contains("آگهی‌های من"));
        assertFalse(AppDriver.screen(a).contains(title));
    }

    @Test
    public void unpaidBumpOffersPurchaseAndMissingStoreSaysSoAppliesNothing() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.EMPLOYER);
        int id = newAd(a, "صندوقدار فروشگاه " + System.nanoTime() % 100000);
        String title = AppDriver.server.ad(id).optString("title");
        openMyAds(a);
        // With no paid record and no store installed, tapping feature only shows the payment
        // explanation, and nothing is applied yet.
        tapInCard(a, title, "ویژه");
        assertTrue(dialogMessage(), dialogMessage().startsWith("برای ویژه کردن آگهی، پرداخت امن در کافه‌بازار باز می‌شود."));
        tapInCard(a, title, "نردبان");
        assertTrue(dialogMessage().startsWith("برای نردبان آگهی"));
        // Accepting the bump offer tries to open the store's payment; with no billing service
        // registered, it fails into an error dialog.
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals("باز کردن صفحه پرداخت بازار ممکن نشد. مطمئن شوید کافه‌بازار روی گوشی نصب و وارد حساب شده است.", dialogMessage());
        // The failure path must close any progress dialog and leave bump_count at 0 and featured
        // false.
        assertNoProgressOpen();
        assertEquals(0, AppDriver.server.ad(id).optInt("bump_count"));
        assertFalse(AppDriver.server.ad(id).optBoolean("featured"));
    }

    @Test
    public void paidPurchaseIsVerifiedUsedAndConsumedIntoTheBump() throws Exception {
        // With the billing service registered, the app can bind to the store.
        installStore();
        // The store holds a paid feature only, so buying a bump is refused by the store.
        PurchaseRecord.PAID.add(new PurchaseRecord("ad_featured", "order-f1", "token-f1-" + System.nanoTime()));
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.EMPLOYER);
        int id = newAd(a, "انباردار " + System.nanoTime() % 100000);
        String title = AppDriver.server.ad(id).optString("title");
        openMyAds(a);
        tapInCard(a, title, "نردبان");
        // Only ad_featured is paid, so the bump purchase fails with the same message as a missing
        // store, and bump_count stays 0.
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialogMessage().startsWith("باز کردن صفحه پرداخت بازار ممکن نشد."));
        assertNoProgressOpen();
        assertEquals(0, AppDriver.server.ad(id).optInt("bump_count"));

        PurchaseRecord bump = new PurchaseRecord("ad_bump", "order-b1", "token-b1-" + System.nanoTime());
        // A paid ad_bump record lets the second attempt finish: the server applies the bump, and
        // the record leaves PAID once consumed.
        PurchaseRecord.PAID.add(bump);
        tapInCard(a, title, "نردبان");
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals("آگهی با موفقیت نردبان شد.\nآگهی نردبان شد و دوباره در نتایج بالاتر قرار گرفت.", ShadowToast.getTextOfLatestToast());
        assertNoProgressOpen();
        assertEquals(1, AppDriver.server.ad(id).optInt("bump_count"));
        assertFalse(PurchaseRecord.PAID.contains(bump));
        // The credit was spent: the next bump asks for payment again.
        openMyAds(a);
        // The card line now ends with the bump count, 1.
        assertTrue(AppDriver.screen(a).contains("منتشر شده · بازدید 0 · درخواست 0 · نردبان 1"));
        tapInCard(a, title, "نردبان");
        assertTrue(dialogMessage().startsWith("برای نردبان آگهی"));
        // With no credit left, the offer dialog returns and the count stays at 1.
        assertEquals(1, AppDriver.server.ad(id).optInt("bump_count"));
    }

    @Test
    public void unconsumedPurchaseIsSettledWhenStoreConnectsAndFeatureIsThenPaid() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.EMPLOYER);
        int id = newAd(a, "حسابدار ارشد " + System.nanoTime() % 100000);
        // A purchase paid in the store whose verification never reached the server (the app was closed).
        String[] prepared = new String[1];
        // The prepare call returns a developer_payload, and the pending record carries that same
        // payload as a purchase made through the app would.
        a.api.post("billing/bazaar/prepare", new JSONObject().put("product_id", "ad_featured"), (code, body, error) -> prepared[0] = body);
        // settle waits for the callback to fill prepared[0] before it is parsed.
        AppDriver.settle(a);
        PurchaseRecord pending = new PurchaseRecord("ad_featured", "order-p1", "token-p1-" + System.nanoTime());
        pending.payload = new JSONObject(prepared[0]).getString("developer_payload");
        PurchaseRecord.PAID.add(pending);
        // The store is registered only after a has started, so a second activity is needed to
        // connect to it.
        installStore();

        MainActivity b = AppDriver.start();
        // Starting b, before any tap, already consumes the pending record, so settlement happens
        // as soon as the store connects.
        assertFalse(PurchaseRecord.PAID.contains(pending));
        openMyAds(b);
        // The feature tap now goes straight to the success toast without an offer dialog, and the
        // server marks the ad featured for 7 days.
        tapInCard(b, AppDriver.server.ad(id).optString("title"), "ویژه");
        assertEquals("آگهی ویژه شد و نشان ویژه دریافت کرد.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.server.ad(id).optBoolean("featured"));
        assertEquals("تا ۷ روز دیگر", AppDriver.server.ad(id).optString("featured_until_human"));
    }

    @Test
    public void formRulesServerRefusalAndPaymentLink() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.EMPLOYER);
        AppDriver.tap(a, "ثبت آگهی");
        select(a, "category_key", 2);
        text(a, "title", "ab");
        text(a, "content", "فروش تلفنی");
        text(a, "company_name", "پخش قزوین");
        select(a, "dynamic:cooperation_type", 1);
        // Shifts: a shift is required, and days picked before switching mode are not sent.
        AppDriver.tap(a, "یکشنبه");
        select(a, "schedule_mode", 3);
        submitExpecting(a, "حداقل یک شیفت را انتخاب کنید.");
        // Choosing the evening shift meets the shift rule, so the next refusal comes from the
        // server.
        AppDriver.tap(a, "عصر");
        // The server refuses a two-letter title; the button is usable again.
        AppDriver.tap(a, "ثبت آگهی");
        assertEquals("عنوان آگهی را وارد کنید.", ShadowToast.getTextOfLatestToast());
        Button submit = (Button) AppDriver.find(a.contentRoot, "ثبت آگهی");
        assertTrue(submit.isEnabled());
        String title = "بازاریاب تلفنی " + System.nanoTime() % 100000;
        text(a, "title", title);
        AppDriver.tap(a, "ثبت آگهی");
        JSONObject work = adTitled(title).getJSONObject("work");
        assertEquals("شیفتی", work.optString("mode"));
        assertEquals("[\"عصر\"]", work.optJSONArray("shifts").toString());
        assertEquals(0, work.optJSONArray("days").length());
        // The empty start shows that shift mode drops the time fields as well as the days.
        assertEquals("", work.optString("start"));

        // The stand-in publishes "normal" ads without payment; a reply carrying checkout_url opens it.
        String pay = AppDriver.server.baseUrl() + "checkout/77";
        // Calling the handler directly feeds it a 201 reply with id 77 and a checkout_url; it
        // shows the toast and then opens the link.
        new app.ui.SubmitResponseHandler(a, submit, false, 1).onResponse(201, new JSONObject().put("id", 77).put("checkout_url", pay).toString(), "");
        assertEquals("آگهی ثبت شد؛ برای تکمیل انتشار به پرداخت امن سایت منتقل می‌شوید.", ShadowToast.getTextOfLatestToast());
        // The browser start comes later, so the main looper is advanced 400 ms before the started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(pay, opened.getDataString());
    }

    // ---- helpers ----

    /** The store's billing service as the package manager would list it once the store is installed. */
    private static void installStore() {
        // Registering both the component and an intent filter for its bind action lets a bind
        // intent with that action resolve; tests that skip this call exercise the failure path.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName service = new ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.inappbilling.service.InAppBillingService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("ir.cafebazaar.pardakht.InAppBillingService.BIND"));
    }

    /** An ad of the logged-in employer, made through the app's API client (setup, not the job under test). */
    private static int newAd(MainActivity a, String title) throws Exception {
        // The body carries title, content, category, city and one contact method; the assertion
        // below fails if the server rejects it.
        JSONObject body = new JSONObject().put("title", title).put("content", "همکاری تمام‌وقت").put("category_key", "sales")
                .put("city_term_id", 12).put("contact_methods", new JSONArray().put("phone"));
        int[] id = {0};
        // optInt gives 0 when the reply has no id, so id[0] stays 0 and the assertion fails if the
        // post was refused.
        a.api.post("ads", body, (code, reply, error) -> id[0] = MainActivity.parseJsonObject(reply).optInt("id"));
        AppDriver.settle(a);
        assertTrue(id[0] > 0);
        return id[0];
    }

    private static JSONObject adTitled(String title) throws Exception {
        // Scans every ad on the server, and the unique title suffix keeps this from matching an ad
        // left by another test.
        for (JSONObject ad : AppDriver.server.ads()) if (title.equals(ad.optString("title"))) return ad;
        throw new AssertionError("no ad " + title);
    }

    private static void openMyAds(MainActivity a) throws Exception {
        // Goes through the dashboard tab to the my-ads list; both taps settle, so the list has
        // been loaded before returning.
        AppDriver.tap(a, "میز کار");
        AppDriver.tap(a, "آگهی‌های من");
    }

    /** Taps a button of the my-ads card titled title. */
    private static void tapInCard(MainActivity a, String title, String label) throws Exception {
        View titleView = AppDriver.find(a.contentRoot, title);
        if (titleView == null) throw new AssertionError("no card '" + title + "' on\n" + AppDriver.screen(a));
        // Unlike AppDriver.tapIn, only the title's direct parent is searched, so the card's
        // buttons must be siblings of the title view.
        AppDriver.find((ViewGroup) titleView.getParent(), label).performClick();
        AppDriver.settle(a);
    }

    private static void text(MainActivity a, String key, String value) {
        ((EditText) a.formInputs.get(key)).setText(value);
    }

    private static void select(MainActivity a, String key, int position) throws Exception {
        ((Spinner) a.formInputs.get(key)).setSelection(position);
        // Settling after a selection lets the form rebuild, for example a new category adding its
        // dynamic: fields to formInputs.
        AppDriver.settle(a);
    }

    private static void submitExpecting(MainActivity a, String message) throws Exception {
        // The label depends on editingAdId: a value above 0 means the form is editing an existing
        // ad.
        AppDriver.tap(a, a.editingAdId > 0 ? "ذخیره تغییرات" : "ثبت آگهی");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void pickTime(MainActivity a, String key, int hour, int minute) throws Exception {
        ((View) a.formInputs.get(key)).performClick();
        AppDriver.settle(a);
        // The click opens a TimePickerDialog, which is now the latest dialog; the time is set and
        // confirmed as a user would.
        TimePickerDialog picker = (TimePickerDialog) AppDriver.dialog();
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(a);
        // Both parts are zero-padded, so 9 and 30 give 09:30, the same string later stored as
        // work.start.
        assertEquals(String.format("%02d:%02d", hour, minute), a.fieldValue(key));
    }

    private static void pickImage(MainActivity a) throws Exception {
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 RGB PNG is encoded with ImageIO and written to cache/story_share/ad.png,
        // under StoryFileProvider's authority.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        File dir = new File(a.getCacheDir(), "story_share");
        dir.mkdirs();
        Files.write(new File(dir, "ad.png").toPath(), png.toByteArray());
        Uri uri = Uri.parse("content://" + StoryFileProvider.authority(a) + "/ad.png");
        // The provider's file descriptors need JDK internals Robolectric can't open here; the bytes are the same.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivering RESULT_OK with the uri makes the activity read and upload the image, and
        // settle waits for the upload.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        AppDriver.settle(a);
    }

    private static String dialogMessage() {
        Dialog d = AppDriver.dialog();
        // Fails if no dialog exists or the latest one is closed; String.valueOf turns a null
        // message into text.
        assertTrue("no dialog open", d != null && d.isShowing());
        return String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    private static void press(MainActivity a, int button) throws Exception {
        ((AlertDialog) AppDriver.dialog()).getButton(button).performClick();
        AppDriver.settle(a);
    }

    private static void assertNoProgressOpen() {
        // Checks every dialog shown during the test, so a progress dialog left showing by any step
        // fails.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("progress left open", d instanceof ProgressDialog && d.isShowing());
        }
    }
}
