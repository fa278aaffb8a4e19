/*
 * Robolectric tests that drive MainActivity through AppDriver against AppDriver.server, then check
 * what shows on screen, what sits in shared preferences and which intents were started. Most tests
 * start the app with AppDriver.start and act through tabs, taps and menu items, or by calling
 * listener and handler classes directly. They then call AppDriver.settle so that background
 * replies reach the main looper before anything is asserted. Preferences written by one activity
 * are read by the next one built in the same test, which is how the later starts see saved data.
 * The private helpers at the end search the view tree by text, tag or type.
 */
package ir.qazvinjobs.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import app.ui.*;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Test
    public void startLoadsCachesAndAppliesInit() throws Exception {
        // AppDriver.start returns with home already drawn from the server's init, so the first
        // ad's title can be checked at once.
        MainActivity a = AppDriver.start();
        has(a, AppDriver.server.ad(101).optString("title"));
        has(a, "فناوری اطلاعات و برنامه‌نویسی"); // category chips from init
        has(a, "رستوران و آشپزی");
        // The init reply is stored as JSON text under initCacheKey; parsing it fails the test if
        // nothing was saved.
        JSONObject saved = new JSONObject(a.prefs.getString(a.initCacheKey(), ""));
        assertEquals(5, saved.getJSONObject("categories").length());
        assertTrue(a.initData.getJSONObject("ai").getBoolean("text_enabled"));
        assertTrue(a.formConfig.getJSONObject("schemas").has("it"));
        tab(a, "جستجو");
        // spinners collects spinners in depth-first view order, so index 0 is the category spinner
        // and index 1 the city spinner, as the next assertions assume.
        List<Spinner> spinners = spinners(a.contentRoot, new ArrayList<>());
        assertEquals(6, spinners.get(0).getCount()); // placeholder + 5 categories
        assertEquals("تاکستان", spinners.get(1).getAdapter().getItem(2));
        // cityIdAt maps a city spinner position to the server's city id; position 2 holds the
        // label checked above and yields 12.
        assertEquals(12, a.cityIdAt(2));

        // Next start: the saved copy draws home at once; the server's copy then replaces it.
        saved.getJSONObject("categories").remove("food");
        a.prefs.edit().putString(a.initCacheKey(), saved.toString()).commit();
        // Only create is run and nothing is settled, so whatever b shows here can only come from
        // the saved copy.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).create().get();
        has(b, "فناوری اطلاعات و برنامه‌نویسی");
        assertFalse(AppDriver.screen(b).contains("رستوران و آشپزی"));
        AppDriver.settle(b);
        has(b, "رستوران و آشپزی");
    }

    @Test
    public void startFailureShowsErrorOrNotice() throws Exception {
        // Robolectric gives each test fresh preferences, so no init copy is saved when this
        // activity is created.
        AppDriver.server();
        // Nothing saved yet and the network fails: an error with a retry that loads init.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNull(a.initData);
        has(a, "در حال آماده‌سازی...");
        // CacheResponseHandler is called directly with code 0 and an error text to deliver a
        // failed request. With false as the last argument it shows the error page; with true, as
        // for b below, it only raises a toast.
        new CacheResponseHandler(3, a, false).onResponse(0, "", "اینترنت یا دسترسی به سرور برقرار نیست؛ دوباره تلاش کنید.");
        has(a, "اتصال به سرور برقرار نشد");
        // The retry sends init again, and home's heading appears once it is answered.
        AppDriver.tap(a, "تلاش دوباره");
        has(a, "فرصت‌های شغلی");
        // The saved copy is taken here so that it can be compared after the unreadable reply,
        // proving that reply does not overwrite it.
        String saved = a.prefs.getString(a.initCacheKey(), "");
        // An unreadable reply keeps the data already shown and the saved copy.
        new CacheResponseHandler(3, a, false).onResponse(200, "<html>خطا</html>", "");
        has(a, "فرصت‌های شغلی");
        assertEquals(saved, a.prefs.getString(a.initCacheKey(), ""));

        // Saved data on screen and the server slow: a notice, the screen stays.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).create().get();
        // b was created with saved data present, so a failed reply leaves the screen as it is and
        // only shows the slow-server toast.
        new CacheResponseHandler(3, b, true).onResponse(0, "", "");
        assertEquals("سرور موقتاً کند است؛ اطلاعات موجود همچنان در دسترس است.", ShadowToast.getTextOfLatestToast());
        has(b, "فناوری اطلاعات و برنامه‌نویسی");

        // Nothing saved and an unreadable reply: an error page.
        a.prefs.edit().remove(a.initCacheKey()).commit();
        MainActivity c = Robolectric.buildActivity(MainActivity.class).create().get();
        new CacheResponseHandler(3, c, false).onResponse(200, "not json", "");
        has(c, "پاسخ اولیه برنامه قابل خواندن نبود.");
    }

    @Test
    public void tabsMenuAndReloadAsGuest() throws Exception {
        MainActivity a = AppDriver.start();
        // Each pair is a bottom-tab label and a text its screen must show; as a guest, the
        // post-ad, desk and account tabs show login prompts. The list ends on home so the colour
        // check below sees home selected.
        String[][] tabs = {{"جستجو", "جستجوی آگهی"}, {"ثبت آگهی", "برای ثبت آگهی ابتدا وارد حساب خود شوید."},
                {"میز کار", "ورود با شماره موبایل"}, {"حساب", "ورود با شماره موبایل"}, {"خانه", "فرصت‌های شغلی"}};
        for (String[] t : tabs) {
            tab(a, t[0]);
            has(a, t[1]);
        }
        // The bottom bar's first child is the home button, and its text colour marks the selected
        // tab.
        assertEquals(ColorPalette.orangeDarkColor, ((Button) a.bottomBar.getChildAt(0)).getCurrentTextColor()); // home tab lit

        AppDriver.tap(a, "منو");
        ShadowAlertDialog menu = shadowOf((AlertDialog) AppDriver.dialog());
        // The guest menu has exactly these six items in this order, so clickOnItem(2) below picks
        // the job-match item.
        assertEquals("[ورود یا ثبت‌نام, علاقه‌مندی‌ها, تطابق شغلی, تنظیمات, راهنما, پشتیبانی]", Arrays.toString(menu.getItems()));
        menu.clickOnItem(2);
        AppDriver.settle(a);
        assertEquals("برای محاسبه تطابق شغلی وارد شوید.", shadowOf((AlertDialog) AppDriver.dialog()).getTitle().toString());
        AppDriver.menu(a, "ورود یا ثبت‌نام");
        assertEquals("شماره موبایل خود را وارد کنید.", shadowOf((AlertDialog) AppDriver.dialog()).getTitle().toString());
        AppDriver.menu(a, "علاقه‌مندی‌ها");
        // As a guest, the favorites item sets currentScreen to 4.
        assertEquals(4, a.currentScreen);

        // A search with no hits; its "clear filters" (reload) shows the whole list again.
        String title = AppDriver.server.ad(101).optString("title");
        tab(a, "خانه");
        ((EditText) a.contentRoot.findViewWithTag("search_input")).setText("zzzقثفغ");
        AppDriver.tap(a, "جستجو");
        assertFalse(AppDriver.screen(a).contains(title));
        // The clear-filters button exists in resultsContainer only after a search found nothing;
        // it empties searchQuery and reloads the full list.
        AppDriver.find(a.resultsContainer, "پاک کردن فیلترها").performClick();
        AppDriver.settle(a);
        assertEquals("", a.searchQuery);
        has(a, title);

        // Shortcuts that carry a value: a job id opens the job, a screen number that screen.
        new ClickAction(a, "102", 9).onClick(null);
        AppDriver.settle(a);
        has(a, AppDriver.server.ad(102).optString("title"));
        // Action 5 with the value "1" switches to the search page.
        new AdDialogClickListener(a, "1", 5).onClick(null, 0);
        has(a, "جستجوی آگهی");
        new ClickAction(a, "https://example.org/jobs", 7).onClick(null);
        assertEquals("https://example.org/jobs", shadowOf(a).getNextStartedActivity().getDataString());
        // ActionClickListener3 with 5 opens the menu, and its six items match the guest menu
        // above.
        new ActionClickListener3(a, 5).onClick(null);
        assertEquals(6, shadowOf((AlertDialog) AppDriver.dialog()).getItems().length);
    }

    @Test
    public void menuWhenLoggedInAndLogout() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.SEEKER);
        // A start refreshes the stored role from the server's profile.
        a.prefs.edit().putString("role", "employer").commit();
        a = AppDriver.start();
        assertEquals("job_seeker", a.role);
        AppDriver.menu(a, "تنظیمات");
        // The web-login button starts a view intent whose URL carries a code obtained from the
        // server.
        AppDriver.tap(a, "ورود به نسخه وب");
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("auth/web-link/open?code="));
        AppDriver.tap(a, "منو");
        ShadowAlertDialog menu = shadowOf((AlertDialog) AppDriver.dialog());
        // Logged in, the menu grows from six items to nine.
        assertEquals(9, menu.getItems().length);
        // Each pair is a logged-in menu item and a text that the screen or dialog it opens for a
        // seeker must show.
        String[][] items = {{"میز کار", "میز کار کارجو"}, {"علاقه‌مندی‌ها", "آگهی‌های ذخیره‌شده"},
                {"اعلان‌ها", "دعوت به مصاحبه"}, {"تطابق شغلی", "تطابق با شما:"}};
        for (String[] item : items) {
            AppDriver.menu(a, item[0]);
            has(a, item[1]);
        }
        AppDriver.menu(a, "خروج از حساب");
        // Idling the main looper for 600 ms lets the delayed part of logout run. Afterwards the
        // session is gone, loggingOut is cleared and home is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("از حساب خارج شدید.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.session.isLoggedIn());
        assertFalse(a.loggingOut);
        has(a, "فرصت‌های شغلی");
    }

    @Test
    public void backReturnsThroughPagesAndLeavesFromHome() throws Exception {
        MainActivity a = AppDriver.start();
        openCard(a, AppDriver.server.ad(101).optString("title"));
        // Opening a card sets currentScreen to 1, and back brings it to 0, home.
        assertEquals(1, a.currentScreen);
        back(a);
        assertEquals(0, a.currentScreen);
        has(a, "فرصت‌های شغلی");
        tab(a, "جستجو");
        AppDriver.menu(a, "راهنما");
        // The help page's return button goes back to the page it was opened from, here search, not
        // to home.
        AppDriver.tap(a, "بازگشت");
        has(a, "جستجوی آگهی");
        // Calling the callback directly, as the system gesture does, moves from search to home
        // without finishing.
        new BackCallbackHandler(0, a).onBackInvoked(); // the back gesture
        AppDriver.settle(a);
        has(a, "فرصت‌های شغلی");
        assertFalse(a.isFinishing());
        // From home, back finishes the activity instead of navigating.
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void helpSettingsAndSupport() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.menu(a, "راهنما");
        has(a, "کار با برنامه در چند قدم");
        AppDriver.menu(a, "تنظیمات");
        has(a, "وارد حساب نشده‌اید.");
        // A start stores HTTP replies under "http_cache_" keys. Clearing stored data removes all
        // of them but keeps device_id, so the device keeps the same id.
        assertTrue(httpCacheKeys(a) > 0);
        AppDriver.tap(a, "پاک کردن داده‌های ذخیره‌شده");
        assertEquals("داده‌های ذخیره‌شده پاک شد.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, httpCacheKeys(a));
        assertFalse(a.prefs.getString("device_id", "").isEmpty());
        AppDriver.menu(a, "پشتیبانی");
        has(a, "تلفن پشتیبانی: +98 912 000 0099");
        has(a, "ایمیل: support@jobs.example");
        AppDriver.tap(a, "واتساپ پشتیبانی");
        // The support chat button starts a view intent whose link carries the support phone number
        // as digits only.
        assertEquals("https://wa.me/989120000099", shadowOf(a).getNextStartedActivity().getDataString());
        AppDriver.tap(a, "بازگشت");
        has(a, "وارد حساب نشده‌اید.");
    }

    @Test
    public void jobImageShowsAfterFetchThenFromCache() throws Exception {
        MainActivity a = AppDriver.start();
        JSONObject job = AppDriver.server.ad(101);
        String url = job.optString("image_url");
        // Images download on imageLoader's own executor; settleImages waits for it, then lets the
        // main looper hand the bitmaps to the views.
        settleImages(a.imageLoader);
        // image finds the ImageView whose tag equals the URL, since the tag is how a view is
        // matched to its download.
        Bitmap fetched = ((BitmapDrawable) image(a.contentRoot, url).getDrawable()).getBitmap();
        assertEquals(640, fetched.getWidth());
        // Each download is written under cacheDir/images, named by ImageLoader.cacheKey(url) plus
        // ".img".
        File disk = new File(a.getCacheDir(), "images/" + ImageLoader.cacheKey(url) + ".img");
        assertTrue(disk.length() > 0);
        // The memory copy shows on the detail page at once.
        openCard(a, job.optString("title"));
        // assertSame proves the detail page used the very bitmap held in memoryCache rather than
        // decoding it again.
        assertSame(a.imageLoader.memoryCache.get(url), ((BitmapDrawable) image(a.contentRoot, url).getDrawable()).getBitmap());
        // A new start has an empty memory cache and reads the disk copy (here replaced by a 7x5 image).
        ImageIO.write(new java.awt.image.BufferedImage(7, 5, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", disk);
        MainActivity b = AppDriver.start();
        settleImages(b.imageLoader);
        // A width of 7 instead of the downloaded 640 shows that b read the disk copy instead of
        // fetching the image again.
        assertEquals(7, ((BitmapDrawable) image(b.contentRoot, url).getDrawable()).getBitmap().getWidth());
        // A view that moved on to another URL before the reply keeps what it shows.
        ImageLoader loader = new ImageLoader(b);
        ImageView reused = new ImageView(b);
        loader.load(reused, url);
        // The tag changes after load and before delivery, as for a recycled view. The loader
        // compares the tag on delivery and drops the bitmap, so the view stays empty.
        reused.setTag("https://example.org/other.png");
        settleImages(loader);
        assertNull(reused.getDrawable());
    }

    @Test
    public void apiCacheUses304StoredCopyAndSharesGets() throws Exception {
        MainActivity a = AppDriver.start();
        // ApiClient.cacheKey("init", "") is the preferences key holding the init body, and its
        // ETag is stored beside it with the suffix "_etag".
        String key = ApiClient.cacheKey("init", "");
        assertFalse(a.prefs.getString(key + "_etag", "").isEmpty());
        // The server answers 304 to the stored ETag, so the stored body (edited here) is what applies.
        JSONObject stored = new JSONObject(a.prefs.getString(key, ""));
        // b can only show this category if the 304 made the client apply the stored body rather
        // than a fresh one.
        stored.put("categories", new JSONObject().put("it", "دسته ذخیره‌شده"));
        a.prefs.edit().putString(key, stored.toString()).commit();
        MainActivity b = AppDriver.start();
        has(b, "دسته ذخیره‌شده");

        // Identical GETs in flight share one request and both get its answer.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) b.api.executor;
        // Counting completed tasks on the client's executor before and after shows how many
        // requests really ran.
        long done = pool.getCompletedTaskCount();
        List<String> got = new ArrayList<>();
        // Holding the lock on pendingRequests while both gets are made keeps the first request
        // from clearing its entry before the second joins it, so the map holds one URL with two
        // callbacks.
        synchronized (b.api.pendingRequests) {
            b.api.get("jobs?page=1", into(got));
            b.api.get("jobs?page=1", into(got));
            assertEquals(2, ((List<?>) ((Map<?, ?>) b.api.pendingRequests).values().iterator().next()).size());
        }
        AppDriver.settle(b);
        // Two gets ran a single task, and both callbacks received the same 200 reply.
        assertEquals(1, pool.getCompletedTaskCount() - done);
        assertEquals(2, got.size());
        assertEquals(got.get(0), got.get(1));
        assertTrue(got.get(0).startsWith("200|"));

        // A server that stops answering: the stored copy comes back as a plain 200; nothing stored, an error.
        StandInServer other = StandInServer.start();
        String url = other.baseUrl() + "init";
        List<String> replies = new ArrayList<>();
        // The first get stores the init body. After stop, the same URL returns that stored body as
        // a 200 with an empty error, while "jobs", never stored, fails.
        b.api.get(url, into(replies));
        AppDriver.settle(b);
        other.stop();
        b.api.get(url, into(replies));
        AppDriver.settle(b);
        b.api.get(other.baseUrl() + "jobs", into(replies));
        AppDriver.settle(b);
        assertEquals(replies.get(0), replies.get(1));
        assertTrue(replies.get(1).startsWith("200|{") && replies.get(1).endsWith("|"));
        // "0||" is three characters, so a longer reply means the failure carries a non-empty error
        // text with code 0 and an empty body.
        assertTrue(replies.get(2), replies.get(2).startsWith("0||") && replies.get(2).length() > 3);
    }

    @Test
    public void deviceIdIsKeptAndSentWithPushRegistration() throws Exception {
        MainActivity a = AppDriver.start();
        String id = a.prefs.getString("device_id", "");
        // device_id is created on the first start.
        assertFalse(id.isEmpty());
        AppDriver.login(a, AppDriver.SEEKER);
        // After login, push registration reaches the server with user_id 2 and the same device_id.
        assertTrue(AppDriver.server.pushTokens().stream().anyMatch(t -> t.optInt("user_id") == 2 && id.equals(t.optString("device_id"))));
        // A fresh start reuses the saved id instead of creating a new one.
        assertEquals(id, AppDriver.start().api.getDeviceId());
    }

    @Test
    public void bundledFontStaysWhenDownloadFails() throws Exception {
        // FontState.loaded is static, so it is cleared to make this start run the font step again.
        fonts.FontState.loaded = false;
        MainActivity a = AppDriver.start();
        assertTrue(fonts.FontState.loaded);
        // The download fails, so no font file is written; the bundled base font stays loaded and
        // is the one applied to views.
        assertFalse(new File(a.getFilesDir(), "fonts/estedad-vf.ttf").exists());
        assertTrue(ColorPalette.fontsLoaded);
        assertSame(ColorPalette.baseFont, ((EditText) a.contentRoot.findViewWithTag("search_input")).getTypeface());
    }

    private static void has(MainActivity a, String text) {
        String screen = AppDriver.screen(a);
        // On failure, the message includes the whole screen text, which shows what was there
        // instead.
        assertTrue("no '" + text + "' on screen:\n" + screen, screen.contains(text));
    }

    private static void openCard(MainActivity a, String title) throws InterruptedException {
        // find locates the card by its title text inside resultsContainer; settle waits for the
        // page the click opens.
        AppDriver.find(a.resultsContainer, title).performClick();
        AppDriver.settle(a);
    }

    private static void tab(MainActivity a, String label) throws InterruptedException {
        AppDriver.find(a.bottomBar, label).performClick();
        AppDriver.settle(a);
    }

    /** The back key, as the device sends it: into the window, which hands it to the top back callback. */
    private static void back(MainActivity a) throws InterruptedException {
        android.view.ViewRootImpl window = a.getWindow().getDecorView().getViewRootImpl();
        // The key events go through ViewRootImpl so that its dispatcher routes them to the top
        // callback, and this check ensures that callback is BackCallbackHandler.
        assertTrue(window.getOnBackInvokedDispatcher().getTopCallback() instanceof BackCallbackHandler); // the manifest opts in
        // Both down and up are sent so that the window sees a complete press.
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.settle(a);
    }

    private static List<Spinner> spinners(View view, List<Spinner> out) {
        if (view instanceof Spinner) out.add((Spinner) view);
        // The walk is recursive and depth-first, so spinners are collected in the order they are
        // laid out in the tree.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) spinners(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    private static ImageView image(View view, String url) {
        // The search is depth-first and returns the first ImageView whose tag equals the URL, or
        // null.
        if (view instanceof ImageView && url.equals(view.getTag())) return (ImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = image(((ViewGroup) view).getChildAt(i), url);
            if (found != null) return found;
        }
        return null;
    }

    private static ResponseCallback into(List<String> replies) {
        // Each reply is recorded as "code|body|error", so comparing strings compares all three
        // parts and a prefix such as "200|" reads the code.
        return (code, body, error) -> replies.add(code + "|" + body + "|" + error);
    }

    private static int httpCacheKeys(MainActivity a) {
        return (int) a.prefs.getAll().keySet().stream().filter(k -> k.startsWith("http_cache_")).count();
    }

    /** Waits for the image loader's downloads and hands their bitmaps to the views. */
    private static void settleImages(ImageLoader imageLoader) throws InterruptedException {
        ThreadPoolExecutor loader = (ThreadPoolExecutor) imageLoader.executor;
        // This polls up to 100 times at 20 ms, about 2 s, until no task is active or queued, then
        // idles the main looper 100 ms so posted deliveries run. It does not fail if time runs
        // out.
        for (int i = 0; i < 100 && (loader.getActiveCount() > 0 || !loader.getQueue().isEmpty()); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
