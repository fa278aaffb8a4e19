/*
 * Reports a profile-file save in the upload status view and refreshes local state on success. Any
 * non-2xx status shows the server error or a default in red and stops there. A success clears the
 * API cache and both stored profile caches, then shows a green message. For a main-photo save it
 * also records the attachment id and enables the workplace button. Each write to the status view
 * checks it for null first.
 */
package app.ui;

import android.widget.Button;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

/**
 * Handles the result of saving a profile file. uploadType 7 marks the main photo.
 */
public final class SaveResponseHandler implements ResponseCallback {

    public final MainActivity activity;
    public final int uploadType;
    /**
     * Id of the saved attachment. It is stored on the activity only for a main-photo save.
     */
    public final int attachmentId;

    public SaveResponseHandler(MainActivity activity, int uploadType, int attachmentId) {
        this.activity = activity;
        this.uploadType = uploadType;
        this.attachmentId = attachmentId;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        if (status < 200 || status >= 300) {
            TextView statusView = activity.uploadStatus;
            if (statusView != null) {
                statusView.setText(MainActivity.firstNonEmpty(error, "ذخیره فایل پروفایل انجام نشد."));
                activity.uploadStatus.setTextColor(ColorPalette.redColor);
            }
            return;
        }
        // Clearing every cache means the next profile or dashboard load fetches fresh data that
        // includes the new file.
        activity.api.clearCache();
        activity.prefs.edit().remove("me_cache").remove("dashboard_cache").apply();
        
        if (this.uploadType == 7) {
            // Remembers the saved main photo's attachment id before enabling the workplace step.
            activity.facePhotoAttachmentId = this.attachmentId;
            Button button = activity.workplaceButton;
            // The workplace step is enabled only after a successful main-photo save, and only if
            // that button exists.
            if (button != null) activity.setButtonEnabled(button, true);
            TextView statusView = activity.uploadStatus;
            if (statusView != null) {
                statusView.setText("عکس اصلی ذخیره شد ✓ حالا نسخه حرفه‌ای محیط کار را بسازید.");
                activity.uploadStatus.setTextColor(ColorPalette.greenColor);
            }
        } else {
            TextView statusView = activity.uploadStatus;
            if (statusView != null) {
                statusView.setText("فایل پروفایل با موفقیت ذخیره شد ✓");
                activity.uploadStatus.setTextColor(ColorPalette.greenColor);
            }
        }
    }
}
