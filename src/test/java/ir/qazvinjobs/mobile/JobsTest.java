/*
 * Drives job search, job details, contact, saving and applying through a Robolectric-run
 * MainActivity, finding views by their visible text and asserting on the texts left on screen.
 * Each test starts a fresh activity with AppDriver.start, may log in as AppDriver.EMPLOYER or
 * AppDriver.SEEKER, and calls AppDriver.settle after each action before it asserts. Effects on the
 * server are read back from AppDriver.server (ads, favourites, applications), and local effects
 * from a.prefs and a.jobCache. The private helpers at the end wrap the recurring steps: searching
 * from the home tab, choosing a contact method, and finding buttons or spinners by walking the
 * view tree.
 */
package ir.qazvinjobs.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.SearchResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding and applying for jobs, driven through the app's own views. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Screen texts are compared by exact equality. SEEKER_AD is ANDROID plus a suffix, so a check
     * for ANDROID never matches the seeker ad's title. SCORE is only the prefix of the match-score
     * line and is matched with startsWith, because the number after it varies.
     */
    private static final String ANDROID = "برنامه‌نویس اندروید", SEEKER_AD = ANDROID + " آماده همکاری", COOK = "آشپز رستوران",
            OFFICE = "مسئول دفتر و امور اداری", APPLY = "ارسال رزومه", SCORE = "تطابق با شما: ";

    @Test
    public void homeQuickSearchPagesThroughResults() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.EMPLOYER);
        // The suffix is System.nanoTime() % 1000000, a value from 0 to 999999, so the search
        // matches only the ads this run posts and not ones left on the server by other runs.
        String word = "zpage" + System.nanoTime() % 1000000;
        List<Integer> ids = new ArrayList<>();
        try {
            // Eleven ads with ten results per page make two pages, and the second page holds one
            // ad. Page one shows number 11 and page two shows number 1, so the newest ads come
            // first.
            for (int i = 1; i <= 11; i++) ids.add(postAd(a, "آگهی " + word + " شماره " + i));
            quickSearch(a, word);
            assertShows(a, "10 نتیجه", "آگهی " + word + " شماره 11");
            AppDriver.tap(a, "صفحه بعد");
            assertShows(a, "1 نتیجه", "آگهی " + word + " شماره 1");
            // The reply said there are 2 pages: the last page stays.
            AppDriver.tap(a, "صفحه بعد");
            assertShows(a, "1 نتیجه");
            AppDriver.tap(a, "صفحه قبل");
            // Back on page one, ad 2 is the oldest of the ten shown and ad 1 must not appear.
            assertShows(a, "10 نتیجه", "آگهی " + word + " شماره 2");
            assertFalse(texts(a).contains("آگهی " + word + " شماره 1"));
        } finally {
            // Runs even when an assertion fails. It deletes every posted ad so later searches on
            // the shared server are unaffected, and it ignores the replies.
            for (int id : ids) a.api.enqueue("DELETE", "ads/" + id, null, (s, b, e) -> { });
            AppDriver.settle(a);
        }
    }

    @Test
    public void searchFiltersQuickFiltersEmptyResultAndClear() throws Exception {
        MainActivity a = AppDriver.start();
        tapTab(a, "جستجو");
        // Quick title filters depend on the chosen category, so none are shown before one is
        // picked.
        assertNull("no quick filters before a category", AppDriver.find(a.contentRoot, "عنوان‌های پرتکرار این دسته"));
        // Spinners come in tree order: category, city, ad type and sort, as the notes on the
        // selections below say.
        Spinner[] s = spinners(a);
        s[0].setSelection(1); // it
        AppDriver.settle(a);
        // Tapping a quick filter copies its title into the search field but does not search, which
        // the next two lines check.
        AppDriver.find(a.contentRoot, ANDROID).performClick();
        EditText input = a.contentRoot.findViewWithTag("search_input");
        assertEquals(ANDROID, input.getText().toString());
        s[1].setSelection(1); // Qazvin
        s[2].setSelection(1); // employer ads
        s[3].setSelection(1); // most viewed
        AppDriver.tap(a, "جستجو");
        assertShows(a, ANDROID);
        assertFalse(texts(a).contains(SEEKER_AD));
        assertFalse(texts(a).contains(COOK));
        // Changing only the ad type to job seekers narrows the same query down to the single
        // seeker ad.
        s[2].setSelection(2); // job seekers' ads
        AppDriver.tap(a, "جستجو");
        assertShows(a, "1 نتیجه", SEEKER_AD);
        input.setText("ناموجودترین عنوان");
        AppDriver.tap(a, "جستجو");
        assertShows(a, "نتیجه‌ای مطابق فیلترها پیدا نشد.");
        // Clearing resets both the text and the category spinner to position 0, and the unfiltered
        // list with all three sample ads comes back.
        AppDriver.tap(a, "پاک کردن فیلترها");
        assertEquals("", ((EditText) a.contentRoot.findViewWithTag("search_input")).getText().toString());
        assertEquals(0, spinners(a)[0].getSelectedItemPosition());
        assertShows(a, ANDROID, COOK, OFFICE);
    }

    @Test
    public void categoryShortcutAndRetryAfterFailedSearch() throws Exception {
        MainActivity a = AppDriver.start();
        // The home category shortcut opens results limited to that category, so the cook ad shows
        // and the Android ad does not.
        AppDriver.tap(a, "رستوران و آشپزی");
        assertShows(a, "نتایج جستجو", COOK);
        assertFalse(texts(a).contains(ANDROID));
        // A search fails on the network (the stand-in can't be made to): its error offers a retry.
        new SearchResultCallback(a, a.resultsContainer, "food", "0", 1, "newest", "").onResponse(0, "", "اتصال به سرور برقرار نشد.");
        assertShows(a, "اتصال به سرور برقرار نشد.");
        assertFalse(texts(a).contains(COOK));
        AppDriver.tap(a, "تلاش دوباره");
        assertShows(a, COOK);
    }

    @Test
    public void jobDetailFromCacheThenServerWithShowMore() throws Exception {
        MainActivity a = AppDriver.start();
        // The view count is read before the detail is opened, so the check below can require an
        // increase of exactly one.
        int views = AppDriver.server.ad(102).optInt("views");
        quickSearch(a, "کارشناس فروش");
        AppDriver.tap(a, "کارشناس فروش نرم‌افزار");
        assertShows(a, "حقوق: ۱۵ میلیون تومان به همراه پورسانت", "شرایط و مهارت‌ها", "روابط عمومی بالا، سابقه فروش، گواهینامه رانندگی", "مزایا");
        assertEquals(views + 1, AppDriver.server.ad(102).optInt("views"));
        // The detail reply is stored in prefs under job_cache_ plus the ad id, and it already
        // carries the raised view count.
        assertTrue(a.prefs.getString("job_cache_102", "").contains("\"views\":" + (views + 1)));
        AppDriver.tap(a, "مشاهده بیشتر");
        // One TextView switches its label between show more and show less, so the reference kept
        // here is checked again after the second tap.
        TextView more = (TextView) AppDriver.find(a.contentRoot, "نمایش کمتر");
        AppDriver.tap(a, "نمایش کمتر");
        assertEquals("مشاهده بیشتر", more.getText().toString());
        a.handleBack();
        AppDriver.settle(a);
        // Opened again: the cached copy is on screen before the server answers.
        AppDriver.find(a.contentRoot, "کارشناس فروش نرم‌افزار").performClick();
        assertShows(a, "مزایا", "پورسانت ماهانه، بیمه، ایاب و ذهاب");
        AppDriver.settle(a);
        // A job that is gone and was never cached: the error with a retry.
        a.openJob(987654, null);
        AppDriver.settle(a);
        assertShows(a, "آگهی پیدا نشد.", "تلاش دوباره");
    }

    @Test
    public void contactByEveryMethodTheAdOffers() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.SEEKER);
        quickSearch(a, "جاوا");
        AppDriver.tap(a, ANDROID);
        // contact returns the intent that the chosen method started. For this ad the contact
        // dialog also carries the ad's contact instructions as its message.
        assertEquals("tel:09120000001", contact(a, "تماس تلفنی", "راهنمای تماس: لطفاً رزومه را با عنوان آگهی بفرستید.").getData().toString());
        assertEquals("smsto:09120000001", contact(a, "ارسال پیامک", null).getData().toString());
        assertEquals("https://wa.me/09120000001", contact(a, "واتساپ", null).getData().toString());
        Intent mail = contact(a, "ارسال ایمیل با متن آماده", null);
        assertEquals("mailto:hr@alborz-soft.example", mail.getData().toString());
        assertEquals("درباره آگهی: برنامه‌نویس اندروید", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // In-app chat: the thread with the advertiser opens.
        assertNull(contact(a, "پیام کارنما", null));
        assertShows(a, "چت مستقیم", "سلام، آیا امکان دورکاری هم هست؟");

        quickSearch(a, "بسته‌بندی");
        AppDriver.tap(a, "اپراتور خط تولید");
        // The landline method dials the number together with the extension after the comma.
        assertEquals("tel:02833341234,12", contact(a, "تلفن ثابت", null).getData().toString());
        assertEquals("https://jobs-portal.example/jobs/104", contact(a, "مشاهده و ارتباط در منبع آگهی", null).getData().toString());

        // An ad that publishes no contact shows its privacy notice and opens nothing.
        quickSearch(a, "بایگانی");
        AppDriver.tap(a, OFFICE);
        AppDriver.tap(a, "اطلاعات تماس");
        // An ad without contact methods answers the contact button with an AlertDialog holding a
        // notice instead of a list of methods.
        ShadowAlertDialog notice = shadowOf((AlertDialog) AppDriver.dialog());
        assertEquals("اطلاعات تماس", notice.getTitle().toString());
        assertEquals("اطلاعات تماس این آگهی فقط پس از ارسال رزومه و بررسی آن نمایش داده می‌شود.", notice.getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void jobCardOptionsMenu() throws Exception {
        MainActivity a = AppDriver.start();
        quickSearch(a, "آشپز");
        // The cook search yields a single card, so the first ⋮ found belongs to it.
        AppDriver.tap(a, "⋮");
        Dialog options = AppDriver.dialog();
        View box = options.getWindow().getDecorView();
        // Contact info chosen from the card menu opens a second dialog that lists only the methods
        // this ad offers.
        AppDriver.find(box, "اطلاعات تماس").performClick();
        AppDriver.settle(a);
        assertEquals(Arrays.asList("تماس تلفنی", "واتساپ", "پیام کارنما"), AppDriver.items(AppDriver.dialog()));
        AppDriver.dialog().dismiss();
        // The options dialog stays open behind the contact list, so its view-ad entry can still be
        // used. Choosing it closes the menu and opens the detail.
        AppDriver.find(box, "مشاهده آگهی").performClick();
        AppDriver.settle(a);
        assertFalse(options.isShowing());
        assertShows(a, COOK, "مزایا", "غذا، بیمه، پاداش");
    }

    @Test
    public void saveUnsaveAndFavouritesList() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.SEEKER);
        quickSearch(a, "بایگانی");
        AppDriver.tap(a, OFFICE);
        AppDriver.tap(a, "ذخیره");
        assertEquals("آگهی ذخیره شد.", ShadowToast.getTextOfLatestToast());
        // favourites(2) is the seeker's list on the server, the same id that sentTo treats as the
        // job seeker.
        assertTrue(AppDriver.server.favourites(2).contains(103));
        assertShows(a, "حذف از ذخیره‌ها");
        // The favourites screen lists the saved ad and gives it its own remove button.
        AppDriver.menu(a, "علاقه‌مندی‌ها");
        assertShows(a, "آگهی‌های ذخیره‌شده", OFFICE);
        AppDriver.tap(a, "حذف از ذخیره‌ها");
        assertEquals("آگهی از ذخیره‌ها حذف شد.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppDriver.server.favourites(2).contains(103));
        AppDriver.menu(a, "علاقه‌مندی‌ها");
        // Opened again after the removal, the list no longer holds the ad.
        assertFalse(texts(a).contains(OFFICE));
    }

    @Test
    public void savedStateFollowsTheCardItsMenuAndANewSearch() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.EMPLOYER);
        quickSearch(a, SEEKER_AD);
        // tapIn limits the tap to the card with that text, because other cards carry the same
        // labels. favourites(1) is the list of the employer logged in here.
        AppDriver.tapIn(a, SEEKER_AD, "⋮");
        AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), "ذخیره").performClick();
        AppDriver.settle(a);
        assertTrue(AppDriver.server.favourites(1).contains(106));
        AppDriver.dialog().dismiss();
        // The menu opened again knows the ad is saved, and its tap unsaves it.
        AppDriver.tapIn(a, SEEKER_AD, "⋮");
        AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), "حذف از ذخیره‌ها").performClick();
        AppDriver.settle(a);
        assertFalse(AppDriver.server.favourites(1).contains(106));
        AppDriver.dialog().dismiss();
        // Saved from the card, the card says so, also after a new search.
        AppDriver.tapIn(a, SEEKER_AD, "ذخیره");
        assertShows(a, "حذف از ذخیره‌ها");
        quickSearch(a, SEEKER_AD);
        assertShows(a, "حذف از ذخیره‌ها");
        AppDriver.tapIn(a, SEEKER_AD, "⋮");
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("حذف از ذخیره‌ها"));
    }

    @Test
    public void homeListStoresEachListedJobsDetailOnce() throws Exception {
        // The server's ads are captured before the activity starts, so any views added by the home
        // list fetching details show up as differences.
        List<JSONObject> before = AppDriver.server.ads();
        MainActivity a = AppDriver.start();
        tapTab(a, "خانه");
        // Every listed card has one view label, so counting those labels gives the number of jobs
        // on the home list.
        int listed = AppDriver.texts(a.resultsContainer).stream().mapToInt(t -> t.equals("مشاهده") ? 1 : 0).sum();
        List<JSONObject> after = AppDriver.server.ads();
        int stored = 0;
        for (int i = 0; i < before.size(); i++) {
            // An ad's detail may be fetched at most once. Only ads with a job_cache entry add
            // their increase, so four listed cards each fetched and cached once give stored 4,
            // equal to listed 4.
            int id = before.get(i).getInt("id"), seen = after.get(i).optInt("views") - before.get(i).optInt("views");
            assertTrue(seen <= 1);
            if (!a.prefs.getString("job_cache_" + id, "").isEmpty()) stored += seen;
        }
        assertEquals(listed, stored);
        // Opening a listed job draws that stored copy at once.
        AppDriver.find(a.resultsContainer, AppDriver.texts(a.resultsContainer).get(1)).performClick();
        // This is reference equality: the listing drawn is the very object kept in jobCache under
        // the current id, not a new copy.
        assertTrue(a.currentListing != null && a.currentListing == a.jobCache.get(a.currentJobId));
    }

    @Test
    public void applyToJobThenApplyingTwiceFails() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.SEEKER);
        quickSearch(a, "آشپز");
        AppDriver.tap(a, COOK);
        // The first apply tap opens the form, headed by the title and company. The next tap on the
        // same label sends it.
        tapButton(a, APPLY);
        assertShows(a, "آشپز رستوران · رستوران سنتی البرز");
        // The first EditText in the form is the cover note.
        all(a.contentRoot, EditText.class).get(0).setText("پنج سال سابقه آشپزی ایرانی دارم.");
        Button send = tapButton(a, APPLY);
        assertEquals("رزومه شما برای آگهی «آشپز رستوران» فرستاده شد.", ShadowToast.getTextOfLatestToast());
        // After a successful send the button shows a sent label and is disabled, which prevents a
        // second send from the same form.
        assertEquals("درخواست ارسال شد", send.getText().toString());
        assertFalse(send.isEnabled());
        assertEquals(1, sentTo(105).size());
        assertEquals("پنج سال سابقه آشپزی ایرانی دارم.", sentTo(105).get(0).optString("message"));
        a.handleBack();
        AppDriver.settle(a);
        // Going back and reopening the form gives a new enabled button. The server refuses the
        // second application, the button returns to the apply label, and the count stays at one.
        tapButton(a, APPLY);
        send = tapButton(a, APPLY);
        assertEquals("قبلاً برای این آگهی رزومه فرستاده‌اید.", ShadowToast.getTextOfLatestToast());
        assertEquals(APPLY, send.getText().toString());
        assertTrue(send.isEnabled());
        assertEquals(1, sentTo(105).size());
    }

    @Test
    public void recommendationsAndMatchScoreForJobSeeker() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.SEEKER);
        // For a seeker the job-match menu opens job recommendations ranked by fit.
        AppDriver.menu(a, "تطابق شغلی");
        List<String> t = texts(a);
        assertTrue(t.toString(), t.contains("پیشنهادهای شغلی"));
        // Best match first: the Android developer fits the Android job better than the cook's.
        assertTrue(t.toString(), t.indexOf(ANDROID) < t.indexOf(COOK));
        // The score line is the third text after the job title within the same card.
        assertTrue(t.toString(), t.get(t.indexOf(ANDROID) + 3).startsWith(SCORE));
        assertFalse("no seeker ads for a seeker", t.contains(SEEKER_AD));
        // Recommendations are cached in prefs together with their match_score fields.
        assertTrue(a.prefs.getString("recommendations_cache", "").contains("match_score"));
        // The job list shows the score too.
        quickSearch(a, "جاوا");
        assertTrue(texts(a).stream().anyMatch(x -> x.startsWith(SCORE)));
    }

    @Test
    public void guestIsAskedToLogInAndEmployerGetsResumeBank() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.menu(a, "علاقه‌مندی‌ها");
        // A guest's favourites screen shows the login entry. Each account-only action below
        // answers with a dialog whose title names that action.
        assertShows(a, "ورود یا ثبت‌نام");
        AppDriver.menu(a, "تطابق شغلی");
        assertEquals("برای محاسبه تطابق شغلی وارد شوید.", dialogTitle());
        quickSearch(a, "آشپز");
        assertFalse("no match score for a guest", texts(a).stream().anyMatch(x -> x.startsWith(SCORE)));
        AppDriver.tap(a, COOK);
        AppDriver.tap(a, "ذخیره");
        assertEquals("برای ذخیره آگهی وارد شوید.", dialogTitle());
        tapButton(a, APPLY);
        assertEquals("برای ارسال رزومه وارد شوید.", dialogTitle());
        AppDriver.tap(a, "گفتگو با آگهی‌دهنده");
        assertEquals("برای گفتگو وارد حساب شوید.", dialogTitle());

        // An employer saves from the card instead of applying, and job match opens the resume bank.
        AppDriver.login(a, AppDriver.EMPLOYER);
        quickSearch(a, "آشپز");
        // The employer's card shows a save button and no apply button.
        assertShows(a, "ذخیره");
        assertFalse(texts(a).contains(APPLY));
        AppDriver.menu(a, "تطابق شغلی");
        assertShows(a, "بانک رزومه‌های منطبق");
    }

    // ---- helpers ----

    private static List<String> texts(MainActivity a) {
        return AppDriver.texts(a.contentRoot);
    }

    private static void assertShows(MainActivity a, String... lines) {
        List<String> t = texts(a);
        // Each line must be an exact member of the screen texts. The failure message includes the
        // whole list, to show what was on screen instead.
        for (String line : lines) assertTrue("'" + line + "' not on screen:\n" + t, t.contains(line));
    }

    private static void tapTab(MainActivity a, String label) throws InterruptedException {
        // Tabs are in bottomBar, outside contentRoot, so they are looked up there.
        AppDriver.find(a.bottomBar, label).performClick();
        AppDriver.settle(a);
    }

    /** Types into the screen's search field and taps its search button. */
    private static void quickSearch(MainActivity a, String query) throws InterruptedException {
        // Always goes through the home tab first, because the field is found by its search_input
        // tag on the current screen.
        tapTab(a, "خانه");
        ((EditText) a.contentRoot.findViewWithTag("search_input")).setText(query);
        AppDriver.tap(a, "جستجو");
    }

    /** Taps the detail's contact button, picks a method and returns the intent the app started. */
    private static Intent contact(MainActivity a, String method, String message) throws InterruptedException {
        AppDriver.tap(a, "اطلاعات تماس");
        AlertDialog dialog = (AlertDialog) AppDriver.dialog();
        if (message != null) assertEquals(message, shadowOf(dialog).getMessage().toString());
        // The method is picked by its position among the dialog items. A label that is not in the
        // list gives index -1.
        shadowOf(dialog).clickOnItem(AppDriver.items(dialog).indexOf(method));
        AppDriver.settle(a);
        // Takes the next started activity off the queue, or null when the method started none.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Button tapButton(MainActivity a, String label) throws InterruptedException {
        // Takes the first Button in tree order whose text equals label. findFirst().get() throws
        // NoSuchElementException, failing the test, when none matches. The button is returned so
        // callers can check its label and enabled state after the click.
        Button button = all(a.contentRoot, Button.class).stream().filter(b -> label.equals(b.getText().toString())).findFirst().get();
        button.performClick();
        AppDriver.settle(a);
        return button;
    }

    private static Spinner[] spinners(MainActivity a) {
        // Tree order fixes the indexes that the filter test relies on.
        return all(a.contentRoot, Spinner.class).toArray(new Spinner[0]);
    }

    /**
     * Depth-first pre-order: a view is added before its children, so the results follow tree
     * order. For a view that is not a ViewGroup, the loop ends at once.
     */
    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) out.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.addAll(all(((ViewGroup) view).getChildAt(i), type));
        return out;
    }

    /** The job seeker's applications to the ad, in the stand-in. */
    private static List<JSONObject> sentTo(int adId) throws Exception {
        // Keeps only the applications on the server for this ad whose sender id is 2.
        return AppDriver.server.applications().stream().filter(x -> x.optInt("ad_id") == adId && x.optInt("sender_id") == 2).toList();
    }

    private static String dialogTitle() {
        // Reads the title of the current AlertDialog, where the login prompts put their text.
        return shadowOf((AlertDialog) AppDriver.dialog()).getTitle().toString();
    }

    /** A published job ad of the employer, posted as the app would post it. */
    private static int postAd(MainActivity a, String title) throws Exception {
        // A minimal ad body: category it, city term 11, and phone as the only contact method.
        JSONObject body = new JSONObject().put("title", title).put("content", "آگهی آزمایشی برای صفحه‌بندی.")
                .put("category_key", "it").put("city_term_id", 11).put("contact_methods", new org.json.JSONArray().put("phone"));
        // The one-element array lets the reply lambda store the new id.
        int[] id = {0};
        a.api.post("ads", body, (status, reply, error) -> id[0] = MainActivity.parseJsonObject(reply).optInt("id"));
        AppDriver.settle(a);
        // A failed or empty reply leaves the id at 0 and fails here.
        assertTrue(id[0] > 0);
        return id[0];
    }
}
