/*
 * Runs one deferred action picked by an integer kind, and casts the shared payload to the type
 * that kind expects. Kind 0 sends a logout POST carrying a bearer token. Kinds 1 and 3 scroll a
 * view to its far end, and kind 2 reports a fixed download failure. Kinds 4 to 6 work on fields of
 * the payload object, and any kind above 6 falls to the default branch. A payload that does not
 * match its kind fails at the cast.
 */
package app.ui;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import executor.TaskExecutor;
import store.EventStore;
import task.DispatchTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Both fields are final, so one instance always performs the same action on the same payload
 * however often run is called.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    public ActionRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object o = this.payload;
        // Each kind runs a different deferred action on its payload.
        switch (this.kind) {
            case 0:
                String token = (String) o;
                HttpURLConnection connection = null;
                try {
                    // The endpoint is the shared base URL plus auth/logout. A null token or any
                    // network error is caught below and dropped, so this branch never reports
                    // failure to anyone.
                    connection = (HttpURLConnection) new URL(ApiClient.BASE_URL + "auth/logout").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(3500);
                    connection.setReadTimeout(4500);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The trimmed token goes into both the standard Authorization header and the
                    // custom token header.
                    connection.setRequestProperty("Authorization", "Bearer " + token.trim());
                    connection.setRequestProperty("X-QZApp-Token", token.trim());
                    byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
                    // Fixed-length mode sends the two-byte "{}" body with a known Content-Length
                    // instead of buffering it first.
                    connection.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                        out.flush();
                    }
                    // Reading the response code makes the request actually complete; the code
                    // itself is ignored.
                    connection.getResponseCode();
                } catch (Exception ignored) {}
                finally {
                    // Disconnect runs even after a failure; connection stays null if openConnection
                    // threw.
                    if (connection != null) connection.disconnect();
                }
                break;

            case 1:
                final ScrollView scrollView = (ScrollView) o;
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;

            case 2:
                final DownloadCallback callback = (DownloadCallback) o;
                // The fixed Persian message says the resume was built but its PDF file could not
                // be received.
                callback.onFailed("رزومه ساخته شد اما دریافت فایل PDF انجام نشد.");
                break;

            case 3:
                final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) o;
                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                break;

            case 4:
                androidx.activity.i_2 lockFragment = (androidx.activity.i_2) o;
                // The Runnable in c runs at most once, because it is cleared right after running;
                // a later run of this kind does nothing.
                if (lockFragment.c != null) {
                    lockFragment.c.run();
                    lockFragment.c = null;
                }
                break;

            case 5:
                com.google.firebase.messaging.s_2 callbackObj = (com.google.firebase.messaging.s_2) o;
                // Holding the lock on deque e keeps it from changing while it is joined.
                synchronized (callbackObj.e) {
                    SharedPreferences.Editor editor = ((SharedPreferences) callbackObj.b).edit();
                    String string = (String) callbackObj.c;
                    StringBuilder sb = new StringBuilder();
                    Iterator it = ((ArrayDeque) callbackObj.e).iterator();
                    while (it.hasNext()) {
                        sb.append((String) it.next());
                        // Each element is followed by separator d, including the last, so a deque
                        // holding "a","b" with d "," is stored as "a,b," under key c.
                        sb.append((String) callbackObj.d);
                    }
                    editor.putString(string, sb.toString()).apply();
                }
                break;

            case 6:
                com.google.firebase.messaging.m0_2 intentObj = (com.google.firebase.messaging.m0_2) o;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + intentObj.a.getAction() + " finishing.");
                intentObj.b.c(null);
                break;

            default:
                // Kinds 7 and above land here: the payload is wrapped in a DispatchTask of kind 9
                // and handed to the executor held in field e.
                com.google.firebase.messaging.a0_2 taskOrExecutor = (com.google.firebase.messaging.a0_2) o;
                EventStore eventStore = (EventStore) taskOrExecutor.e;
                DispatchTask task = new DispatchTask(9, taskOrExecutor);
                ((TaskExecutor) eventStore).execute(task);
        }
    }
}
