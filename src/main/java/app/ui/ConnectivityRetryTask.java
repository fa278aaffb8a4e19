/*
 * Runnable with two behaviours chosen by the constructor: mode 0 sends an attempt number, key and
 * value to each ResponseCallback in a list, and mode 1 runs one upload attempt for a transport
 * target. The generic first, second and callback fields are cast back to the types the matching
 * constructor stored, so each private method only works for its own mode.
 */
package app.ui;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import scheduling.EventUploader;
import scheduling.RescheduleTask;
import store.EventStore;
import store.TaskExecutor;
import sync.SyncException;
import sync.SyncGuard;
import tasks.StoreTask;
import transport.TransportTarget;

public final class ConnectivityRetryTask implements Runnable {
    /**
     * Holds the list in mode 0 and the uploader in mode 1.
     */
    public final Object first;
    public final Object second;
    public final Object callback;
    public final int attempt;
    public final int mode;

    public ConnectivityRetryTask(List list, int attempt, String key, String value) {
        this.mode = 0;
        this.first = list;
        this.attempt = attempt;
        this.second = key;
        this.callback = value;
    }

    public ConnectivityRetryTask(EventUploader uploader, TransportTarget target, int attempt, Runnable runnable) {
        this.mode = 1;
        this.first = uploader;
        this.second = target;
        this.attempt = attempt;
        this.callback = runnable;
    }

    private final void call() {
        List list = (List) first;
        String key = (String) second;
        String value = (String) callback;
        // A null list sends nothing; otherwise each callback gets the same three values, in list
        // order.
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ((ResponseCallback) it.next()).onResponse(attempt, key, value);
            }
        }
    }

    private final void upload() {
        EventUploader uploader = (EventUploader) first;
        TransportTarget target = (TransportTarget) second;
        int currentAttempt = attempt;
        Runnable runnable = (Runnable) callback;
        SyncGuard eventStore = uploader.guard;
        try {
            EventStore transportContext = uploader.store;
            // With no store this throws NullPointerException before any task is queued, yet the
            // finally block still runs the callback.
            Objects.requireNonNull(transportContext);
            ((TaskExecutor) eventStore).execute(new StoreTask(7, transportContext));
            // A null active network counts as offline, just like a disconnected one.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) uploader.context.getSystemService("connectivity")).getActiveNetworkInfo();
            // Without a connection the upload is handed back to be rescheduled
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                ((TaskExecutor) eventStore).execute(new RescheduleTask(uploader, target, currentAttempt));
            } else {
                uploader.upload(target, currentAttempt);
            }
        } catch (SyncException unused) {
            // The attempt number passed on is one higher, so attempt 2 goes on as 3.
            uploader.scheduler.g(target, currentAttempt + 1, false);
        } finally {
            // Runs on every exit, including SyncException and uncaught exceptions, so the caller's
            // completion hook always fires.
            runnable.run();
        }
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                call();
                return;
            default:
                upload();
                return;
        }
    }
}
