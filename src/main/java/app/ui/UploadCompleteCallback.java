package app.ui;

import android.app.ProgressDialog;
import android.net.Uri;

import ir.qazvinjobs.mobile.MainActivity;

import java.io.File;

import org.json.JSONObject;

/**
 * Two forms, as in ProfileUpdateCallback: (0, jpeg, file name) is a photo re-encoded for upload;
 * (activity, progress dialog, 1) reports the one-page AI resume.
 */
public final class UploadCompleteCallback implements DownloadCallback {
    public final Object payload;
    public final Object fileName;
    public final MainActivity activity;
    public final ProgressDialog dialog;

    public UploadCompleteCallback(int mode, byte[] jpeg, String fileName) {
        this.payload = jpeg;
        this.fileName = fileName;
        this.activity = null;
        this.dialog = null;
    }

    public UploadCompleteCallback(MainActivity activity, ProgressDialog dialog, int mode) {
        this.payload = null;
        this.fileName = null;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDownloaded(File file, Uri uri, JSONObject response) {
        this.dialog.dismiss();
        this.activity.showMessage("رزومه حرفه‌ای یک‌صفحه‌ای با هوش مصنوعی ساخته و به پرونده شما اضافه شد ✓");
    }

    @Override
    public void onFailed(String message) {
        this.dialog.dismiss();
        this.activity.showMessage(message);
    }
}
