/*
 * Holds an index and two untyped values; the download callbacks cast primary to a Button and
 * secondary to the MainActivity. A success continues the file step at index with that button, and
 * a failure shows the message with a fixed suffix and re-enables the button.
 */
package app.ui;

import android.net.Uri;
import android.widget.Button;

import ir.qazvinjobs.mobile.MainActivity;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;

public final class ProfileUpdateCallback implements DownloadCallback {
    public final Object primary;
    public int index;
    public Object secondary;

    public ProfileUpdateCallback() {
        primary = Collections.synchronizedMap(new androidx.collection.ArrayMap());
        index = 0;
    }

    @Override
    public void onDownloaded(File file, Uri uriToFile, JSONObject responseJson) {
        MainActivity activity = (MainActivity) this.secondary;
        Button button = (Button) this.primary;
        activity.continueWithFile(index, button);
    }

    @Override
    public void onFailed(String message) {
        MainActivity activity = (MainActivity) this.secondary;
        // The fixed suffix is appended to whatever failure message arrives before it is shown.
        String text = message.concat(" ابتدا اطلاعات پروفایل را تکمیل یا اتصال هوش مصنوعی را بررسی کنید.");
        activity.showMessage(text);
        ((Button) primary).setEnabled(true);
    }

    public ProfileUpdateCallback(int index, String first, String second) {
        this.index = index;
        // Null strings are stored as empty strings.
        primary = first == null ? "" : first;
        secondary = second == null ? "" : second;
    }

    public ProfileUpdateCallback(int index, Button button, MainActivity activity) {
        this.secondary = activity;
        this.index = index;
        this.primary = button;
    }
}
