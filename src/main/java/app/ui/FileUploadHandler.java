/*
 * One step in a sequential upload chain: each response shows a success or upload-later message,
 * then asks the activity to upload the file at the next index of the same list.
 */
package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.ArrayList;

public final class FileUploadHandler implements ResponseCallback {
    public final MainActivity activity;
    public final ArrayList files;
    /**
     * Position of the file this response belongs to; the next upload uses index + 1.
     */
    public final int index;

    public FileUploadHandler(MainActivity activity, ArrayList files, int index) {
        this.activity = activity;
        this.files = files;
        this.index = index;
    }

    @Override
    public final void onResponse(int code, String body, String error) {
        if (code >= 200 && code < 300) {
            activity.showMessage("اطلاعات تصویری/رزومه در پس‌زمینه ذخیره شد.");
        } else {
            activity.showMessage("ورود انجام شد؛ یکی از فایل‌ها را بعداً از پروفایل بارگذاری کنید.");
        }
        // The next index may be past the end of the list; uploadNext receives it unchanged.
        activity.uploadNext(this.files, this.index + 1);
    }
}
