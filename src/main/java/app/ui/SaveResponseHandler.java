package app.ui;

import android.widget.Button;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

/**
 * Handles the result of saving a profile file. requestCode 7 marks the main photo.
 */
public final class SaveResponseHandler implements ResponseCallback {

    public final MainActivity activity;
    public final int requestCode;
    public final int pageIndex;

    public SaveResponseHandler(MainActivity activity, int requestCode, int pageIndex) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        MainActivity m = this.activity;
        // Any status outside 2xx is a failure. The server's error text is preferred over the
        // fallback, and uploadStatus may be null.
        if (status < 200 || status >= 300) {
            TextView statusView = m.uploadStatus;
            if (statusView != null) {
                statusView.setText(MainActivity.orDefault(error, "ذخیره فایل پروفایل انجام نشد."));
                m.uploadStatus.setTextColor(ColorPalette.redColor);
            }
            return;
        }
        // Cached profile and dashboard data are dropped only on success, so later screens refetch.
        m.api.clearCache();
        m.prefs.edit().remove("me_cache").remove("dashboard_cache").apply();
        
        if (this.requestCode == 7) {
            // Remembers which page holds the saved main photo before enabling the workplace step.
            m.facePhotoAttachmentId = this.pageIndex;
            Button button = m.workplaceButton;
            if (button != null) m.setButtonEnabled(button, true);
            TextView statusView = m.uploadStatus;
            if (statusView != null) {
                statusView.setText("عکس اصلی ذخیره شد ✓ حالا نسخه حرفه‌ای محیط کار را بسازید.");
                m.uploadStatus.setTextColor(ColorPalette.greenColor);
            }
        } else {
            TextView statusView = m.uploadStatus;
            if (statusView != null) {
                statusView.setText("فایل پروفایل با موفقیت ذخیره شد ✓");
                m.uploadStatus.setTextColor(ColorPalette.greenColor);
            }
        }
    }
}
