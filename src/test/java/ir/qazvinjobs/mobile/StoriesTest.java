/*
 * Robolectric tests of the home story strip, the story viewer dialog, publishing a story from an
 * own ad or a picked photo, and building a 1080×1920 JPEG of an ad that other apps read through a
 * content provider. Each test acts through AppDriver, then reads the top dialog, started intents
 * and the server's stories list. Story indexes follow a.stories, while strip children are offset
 * by one because the first child is the publish entry. Where the viewer's timer matters, the
 * Choreographer is paused so the timer advances only as the looper clock is idled.
 */
package ir.qazvinjobs.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The story viewer, publishing a story and sharing an ad as a story image. */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

    @Test
    public void storyViewerAdvancesOnTapAndByItselfAndItsCallToActionOpensTheJob() throws Exception {
        MainActivity a = AppDriver.start();
        // a.stories holds the server's stories in the same order, with newly published ones at
        // index 0.
        int n = a.stories.length();
        assertEquals(AppDriver.server.stories().size(), n);
        // The seeded stories are the oldest, so the last three: ad 101, the seeker's ad 106, a magazine post.
        int first = n - 3;
        // Frames only with the clock, so idling does not play the 5.5 s progress bar to its end.
        ShadowChoreographer.setPaused(true);
        Dialog viewer = openStory(a, first);
        assertTrue(shows(viewer, title(a, first)));
        // clickable climbs from the title text to the nearest ancestor with a click listener,
        // which is the card that advances the viewer.
        View card = clickable(find(viewer, title(a, first)));
        card.performClick();
        assertTrue(shows(viewer, title(a, first + 1)));
        // Six seconds of looper time pass the 5.5 s progress bar, so the viewer advances to the
        // third story by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shows(viewer, title(a, first + 2)));
        // Past the last story the viewer closes.
        card.performClick();
        assertFalse(viewer.isShowing());

        viewer = openStory(a, first);
        JSONObject story = a.stories.getJSONObject(first);
        List<View> cta = new ArrayList<>();
        // findViewsWithText takes an ArrayList<View>, hence the raw cast. Its flag also matches
        // views by content description, which is how the call-to-action button is found.
        viewer.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) cta, "مشاهده آگهی", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        cta.get(0).performClick();
        AppDriver.settle(a);
        assertFalse(viewer.isShowing());
        // The call to action closes the viewer, sets currentJobId to the story's job_id and opens
        // that job, so the screen text starts with its title.
        assertEquals(story.getInt("job_id"), a.currentJobId);
        assertTrue(AppDriver.screen(a).startsWith(AppDriver.server.ad(story.getInt("job_id")).getString("title")));
    }

    @Test
    public void publishStoryFromOwnAdAndFromPersonalImage() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.EMPLOYER);
        AppDriver.tap(a, "خانه");
        int before = AppDriver.server.stories().size();
        // The picker's first item is the personal story, followed by the employer's own ads by
        // title.
        AlertDialog picker = openStoryPicker(a);
        List<String> kinds = AppDriver.items(picker);
        assertEquals("استوری شخصی با تصویر دلخواه", kinds.get(0));
        shadowOf(picker).clickOnItem(kinds.indexOf("آشپز رستوران"));
        ((AlertDialog) AppDriver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(a);
        assertEquals("استوری شما منتشر شد ✓", ShadowToast.getTextOfLatestToast());
        JSONObject adStory = AppDriver.server.stories().get(0);
        assertEquals(before + 1, AppDriver.server.stories().size());
        // The ad titled as chosen above has id 105, the same ad the share test reads by that
        // title.
        assertEquals(105, adStory.getInt("job_id"));
        // The app's list is refreshed after publishing, so its first story carries the new id.
        assertEquals(adStory.getInt("id"), a.stories.getJSONObject(0).getInt("id"));

        picker = openStoryPicker(a);
        shadowOf(picker).clickOnItem(0);
        ((AlertDialog) AppDriver.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(a);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("image/*", request.getType());
        File photo = new File(a.getCacheDir(), "story.png");
        ImageIO.write(new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB), "png", photo);
        // A 90×160 PNG in the cache directory is returned as the picked photo through a file URI.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppDriver.settle(a);
        AlertDialog publish = (AlertDialog) AppDriver.dialog();
        assertEquals("انتشار استوری شخصی", shadowOf(publish).getTitle().toString());
        // The caption has spaces around it, and the excerpt the server receives is trimmed.
        AppDriver.input(publish).setText("  کارگاه ما از شنبه باز است  ");
        publish.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(a);
        assertEquals("استوری شما منتشر شد ✓", ShadowToast.getTextOfLatestToast());
        JSONObject personal = AppDriver.server.stories().get(0);
        assertEquals("personal", personal.getString("kind"));
        assertEquals("کارگاه ما از شنبه باز است", personal.getJSONObject("story_payload").getString("excerpt"));
        // image_url starts at the server's site root, which is the base URL with its "/wp-json/"
        // path removed.
        assertTrue(personal.getString("image_url").startsWith(AppDriver.server.baseUrl().replaceAll("/wp-json/.*", "")));
        // storyDraftId returns to 0 once the personal story is published.
        assertEquals(0, a.storyDraftId);
        assertEquals(personal.getInt("id"), a.stories.getJSONObject(0).getInt("id"));
        // Its viewer shows the caption; the call to action opens the story's image.
        ShadowChoreographer.setPaused(true);
        Dialog viewer = openStory(a, 0);
        assertTrue(shows(viewer, "کارگاه ما از شنبه باز است"));
        List<View> cta = new ArrayList<>();
        viewer.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) cta, "مطالعه مطلب", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        cta.get(0).performClick();
        assertEquals(personal.getString("image_url"), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareAdAsStoryImageToInstagramAndToTheChooser() throws Exception {
        MainActivity a = AppDriver.start();
        AppDriver.login(a, AppDriver.EMPLOYER);
        AlertDialog ready = buildShareImage(a, "برنامه‌نویس اندروید");
        // The built image is written to cacheDir/story_share/qazvinjobs-story.jpg.
        File jpeg = new File(new File(a.getCacheDir(), "story_share"), "qazvinjobs-story.jpg");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, without decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), size);
        assertEquals(1080, size.outWidth);
        assertEquals(1920, size.outHeight);
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // FF D8 is the JPEG start-of-image marker.
        assertTrue(bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
        // The provider's storyfiles authority maps this URI to the file above, and reading it
        // returns exactly the written bytes.
        Uri uri = Uri.parse("content://ir.qazvinjobs.mobile.storyfiles/qazvinjobs-story.jpg");
        // Read as a share target would (left open: closing its descriptor needs java.io opened to Robolectric).
        assertArrayEquals(bytes, a.getContentResolver().openInputStream(uri).readAllBytes());

        // The positive button sends the story-share action with the file's URI and the image/jpeg
        // type.
        ready.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent story = shadowOf(a).getNextStartedActivity();
        assertEquals("com.instagram.share.ADD_TO_STORY", story.getAction());
        assertEquals(uri, story.getData());
        assertEquals("image/jpeg", story.getType());

        ready = buildShareImage(a, "آشپز رستوران");
        // The neutral button wraps ACTION_SEND in a chooser, with the URI as the stream and the
        // ad's title and permalink as the text.
        ready.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("آشپز رستوران\n" + AppDriver.server.ad(105).getString("permalink"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storyRulesGuestsFailedImageAndProviderPaths() throws Exception {
        MainActivity a = AppDriver.start();
        // A guest is asked to log in before publishing.
        a.storyStrip.getChildAt(0).performClick();
        AppDriver.settle(a);
        assertEquals("برای انتشار استوری وارد شوید.", shadowOf((AlertDialog) AppDriver.dialog()).getTitle().toString());
        AppDriver.dialog().dismiss();

        // A personal story whose photo picker is backed out of: nothing more is asked or published.
        AppDriver.login(a, AppDriver.EMPLOYER);
        AppDriver.tap(a, "خانه");
        int before = AppDriver.server.stories().size();
        AlertDialog picker = openStoryPicker(a);
        shadowOf(picker).clickOnItem(0);
        AlertDialog choose = (AlertDialog) AppDriver.dialog();
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(a);
        // A cancelled pick with no data leaves the choose dialog on top and publishes nothing.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppDriver.settle(a);
        assertTrue(AppDriver.dialog() == choose);
        assertEquals(before, AppDriver.server.stories().size());

        // The image cannot be written: the progress closes with a message and nothing is offered.
        File dir = new File(a.getCacheDir(), "story_share");
        deleteTree(dir);
        // A plain file in place of the story_share directory makes writing the JPEG fail.
        assertTrue(dir.createNewFile());
        AppDriver.menu(a, "میز کار");
        AppDriver.tap(a, "آگهی‌های من");
        // tapIn taps the story button inside the card that has this ad title.
        AppDriver.tapIn(a, "اپراتور خط تولید", "استوری");
        Dialog progress = AppDriver.dialog();
        assertEquals("ساخت استوری آگهی", title(progress));
        // The image is built away from the main thread, so waitFor keeps settling until the
        // progress dialog closes.
        waitFor(a, () -> !progress.isShowing());
        assertEquals("ساخت تصویر استوری انجام نشد.", ShadowToast.getTextOfLatestToast());
        // No share dialog follows, because the progress dialog is still the last one shown.
        assertTrue(AppDriver.dialog() == progress);

        // The provider lends only a .jpg under story_share (or a resume PDF), read-only.
        assertTrue(dir.delete() && dir.mkdirs());
        // Three bytes are enough, since only the provider's path checks are exercised here.
        Files.write(new File(dir, "qazvinjobs-story.jpg").toPath(), new byte[]{1, 2, 3});
        String root = "content://ir.qazvinjobs.mobile.storyfiles/";
        // Each path breaks one rule (wrong extension, subdirectory, hidden name, missing file),
        // and each must raise FileNotFoundException.
        for (String path : new String[]{"qazvinjobs-story.png", "x/qazvinjobs-story.jpg", ".hidden.jpg", "missing.jpg"}) {
            try (InputStream in = a.getContentResolver().openInputStream(Uri.parse(root + path))) {
                throw new AssertionError(path + " opened");
            } catch (FileNotFoundException expected) {
            }
        }
        // getType reports image/jpeg for the one allowed name.
        assertEquals("image/jpeg", a.getContentResolver().getType(Uri.parse(root + "qazvinjobs-story.jpg")));
    }

    // ---- helpers ----

    /** Taps the story's item on the home strip ("your story" comes first); the viewer draws on its first frame. */
    private static Dialog openStory(MainActivity a, int index) {
        a.storyStrip.getChildAt(index + 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return AppDriver.dialog();
    }

    /** Taps "your story" on the home strip and waits for the list of own ads. */
    private static AlertDialog openStoryPicker(MainActivity a) throws Exception {
        a.storyStrip.getChildAt(0).performClick();
        AppDriver.settle(a);
        return (AlertDialog) AppDriver.dialog();
    }

    /** My ads → "story" on the ad's card, then waits for the built image's share dialog. */
    private static AlertDialog buildShareImage(MainActivity a, String ad) throws Exception {
        AppDriver.menu(a, "میز کار");
        AppDriver.tap(a, "آگهی‌های من");
        AppDriver.tapIn(a, ad, "استوری");
        waitFor(a, () -> "استوری آگهی آماده شد".equals(title(AppDriver.dialog())));
        // The progress shown while the image was built is closed.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> "ساخت استوری آگهی".equals(title(d))).reduce((x, y) -> y).get();
        assertFalse(progress.isShowing());
        AlertDialog ready = (AlertDialog) AppDriver.dialog();
        return ready;
    }

    private static String title(Dialog dialog) {
        CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
        // A null title becomes "", so the checks in waitFor never fail on untitled dialogs.
        return title == null ? "" : title.toString();
    }

    private static void waitFor(MainActivity a, java.util.function.BooleanSupplier done) throws Exception {
        // This runs up to 150 rounds of 100 ms, about 15 s, settling the activity each round, then
        // fails with "timed out".
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppDriver.settle(a);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        // Children are deleted first because File.delete does not remove a non-empty directory.
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    private static String title(MainActivity a, int i) throws Exception {
        // The title is read from story_payload, which holds the text the viewer shows for that
        // story.
        return a.stories.getJSONObject(i).getJSONObject("story_payload").getString("title");
    }

    private static View find(Dialog dialog, String text) {
        return AppDriver.find(dialog.getWindow().getDecorView(), text);
    }

    private static boolean shows(Dialog dialog, String text) {
        return find(dialog, text) != null;
    }

    private static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

}
