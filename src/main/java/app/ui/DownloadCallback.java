/*
 * Reports a file fetch: the saved file, its Uri and JSON, or a failure message.
 */
package app.ui;

import android.net.Uri;

import java.io.File;

import org.json.JSONObject;

public interface DownloadCallback {
    void onDownloaded(File file, Uri uriToFile, JSONObject responseJson);
    void onFailed(String message);
}
