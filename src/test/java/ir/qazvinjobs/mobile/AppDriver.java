/*
 * Test harness for MainActivity: server() starts StandInServer once per JVM and points the app at
 * it through system properties, start() builds a focused activity, and settle() advances
 * Robolectric's main looper until the API client's thread pool has gone quiet. Every tap, menu and
 * login helper ends in settle, so callers can assert straight after. find and texts walk the view
 * tree depth first over visible views only, and screen joins those texts for failure messages.
 * login replays the SMS sign-in through the app's own dialogs, reading the code from the server.
 */
package ir.qazvinjobs.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Starts the server stand-in once, points the app at it, and drives MainActivity as a user would. */
public final class AppDriver {
    /**
     * Null until server() runs; code reading it directly relies on start() having been called
     * first.
     */
    public static StandInServer server;

    /**
     * The properties must be set before MainActivity is built, which is why start() calls this
     * first; later calls return the same server and leave the properties alone.
     */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start();
            System.setProperty("qzapp.base_url", server.baseUrl());
            // The font download goes to the stand-in too (it has no font, so the bundled one stays).
            System.setProperty("qzapp.font_url", server.baseUrl() + "fonts/estedad.ttf");
        }
        return server;
    }

    public static MainActivity start() throws Exception {
        server();
        // Robolectric's package parser skips android:enableOnBackInvokedCallback; the manifest's value is applied as a device would.
        String manifest = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        org.robolectric.shadows.ShadowApplication.setEnableOnBackInvokedCallback(manifest.contains("android:enableOnBackInvokedCallback=\"true\""));
        // In front, so its window has focus and takes keys, as on a device.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        settle(activity);
        return activity;
    }

    /** Runs the main looper until the background requests have answered and nothing is due. */
    public static void settle(MainActivity activity) throws InterruptedException {
        // api.executor must be a ThreadPoolExecutor, or this cast fails.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) activity.api.executor;
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        // Each round idles 100 ms of looper time and then checks the pool; five quiet rounds in a
        // row end the wait, and any busy round resets the count. Example: a request finishing in
        // round 2 makes that round busy, then rounds 3 to 7 end it. The 15 s wall-clock limit ends
        // the loop without failing.
        while (System.currentTimeMillis() < end && quiet < 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            // Real sleeps give pool threads time to run and post their results to the main looper.
            Thread.sleep(busy ? 20 : 5);
        }
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible view hides its whole subtree; Buttons and EditTexts are TextViews, so their
        // text is included.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static String screen(MainActivity activity) {
        return String.join("\n", texts(activity.contentRoot));
    }

    /** Taps the first visible view whose text is label (or the row holding it), then lets the app settle. */
    public static void tap(MainActivity activity, String label) throws InterruptedException {
        // Searches the decor view, so views outside contentRoot, such as the top bar, can be
        // reached.
        View view = find(activity.getWindow().getDecorView(), label);
        if (view == null) throw new AssertionError("no view '" + label + "' on screen:\n" + screen(activity));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle(activity);
    }

    /** Taps the button labelled label inside the card that shows anchor. */
    public static void tapIn(MainActivity activity, String anchor, String label) throws InterruptedException {
        View view = find(activity.contentRoot, anchor);
        if (view == null) throw new AssertionError("no '" + anchor + "' on screen:\n" + screen(activity));
        View button = null;
        // Climbs from the anchor until an ancestor contains label, which gives the smallest
        // enclosing group holding both.
        while (button == null) {
            view = (View) view.getParent();
            button = find(view, label);
        }
        button.performClick();
        settle(activity);
    }

    public static List<String> items(Dialog dialog) {
        List<String> out = new ArrayList<>();
        for (CharSequence item : shadowOf((AlertDialog) dialog).getItems()) out.add(item.toString());
        return out;
    }

    /** Opens the top bar's menu and picks the item with that label. */
    public static void menu(MainActivity activity, String label) throws InterruptedException {
        tap(activity, "منو");
        Dialog menu = dialog();
        // The item is chosen by the index of its label in the dialog's item list.
        shadowOf((AlertDialog) menu).clickOnItem(items(menu).indexOf(label));
        settle(activity);
    }

    public static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The trimmed text must match exactly, and the first match in depth-first child order
        // wins.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog on top, as the user sees it. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static EditText input(Dialog dialog) {
        return (EditText) findInput(dialog.getWindow().getDecorView());
    }

    private static View findInput(View view) {
        // Unlike find, visibility is not checked here; the first EditText in child order is
        // returned.
        if (view instanceof EditText) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findInput(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Logs in by SMS code through the app's own dialogs, reading the code the server "sent". */
    public static void login(MainActivity activity, String phone) throws Exception {
        activity.showLogin("ورود");
        settle(activity);
        // After showLogin the phone dialog is the latest dialog; once the server answers, the code
        // dialog takes its place.
        AlertDialog phoneDialog = (AlertDialog) dialog();
        input(phoneDialog).setText(phone);
        phoneDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(activity);
        Dialog codeDialog = dialog();
        // Uses the static server field, which start() has already set.
        input(codeDialog).setText(server.lastCode(phone));
        find(codeDialog.getWindow().getDecorView(), "تأیید و ورود").performClick();
        settle(activity);
    }

    /**
     * EMPLOYER is also the number the ads posted in AdsTest store as their SMS contact.
     */
    public static final String EMPLOYER = "09120000001", SEEKER = "09120000002";
}
