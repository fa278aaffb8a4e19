package app.ui;

import android.net.Uri;
import android.os.Handler;

/**
 * Uploads the uri, then posts the result to the client's handler so the callback runs on that
 * handler's thread rather than here.
 */
public final class FileFetchTask implements Runnable {
    public final ApiClient loader;
    public final Uri uri;
    public final String fileName;
    public final boolean useCache;
    public final ResponseCallback  callback;

    public FileFetchTask(ApiClient c, Uri u, String f, boolean b, ResponseCallback cb) {
        this.loader = c;
        this.uri = u;
        this.fileName = f;
        this.useCache = b;
        this.callback = cb;
    }

    @Override
    public final void run() {
        ApiClient client = this.loader;
        // uploadMedia runs synchronously on whichever thread executes this task.
        ProfileUpdateCallback profileUpdateCallback = client.uploadMedia(this.uri, 0, this.fileName, this.useCache);
        int code = profileUpdateCallback.index;
        String body = (String) profileUpdateCallback.primary;
        String extra = (String) profileUpdateCallback.secondary;
        ((Handler) client.handler).post(new DeferredCall(this.callback, code, body, extra, 0));
    }
}
