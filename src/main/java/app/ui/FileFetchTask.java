/*
 * Runs one media upload through client.uploadMedia with part index 0, unpacks the returned code
 * and two strings, and posts a DeferredCall carrying them and the callback to the client's
 * handler, so the callback runs on that handler's thread rather than the thread running this task.
 */
package app.ui;

import android.net.Uri;
import android.os.Handler;

public final class FileFetchTask implements Runnable {
    public final ApiClient client;
    public final Uri uri;
    public final String uploadId;
    public final boolean compressPhoto;
    public final ResponseCallback  callback;

    public FileFetchTask(ApiClient client, Uri uri, String uploadId, boolean compressPhoto, ResponseCallback callback) {
        this.client = client;
        this.uri = uri;
        this.uploadId = uploadId;
        this.compressPhoto = compressPhoto;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ProfileUpdateCallback result = client.uploadMedia(this.uri, 0, this.uploadId, this.compressPhoto);
        int code = result.index;
        // The casts require uploadMedia to fill primary and secondary with strings or null; any
        // other type throws ClassCastException inside run.
        String body = (String) result.primary;
        String extra = (String) result.secondary;
        ((Handler) client.handler).post(new DeferredCall(this.callback, code, body, extra, 0));
    }
}
