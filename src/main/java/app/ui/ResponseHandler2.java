/*
 * Handles two kinds of reply selected by mode: mode 0 finishes a file upload, and any other mode
 * applies a dashboard fetch. For uploads, code is the upload type and decides where the returned
 * attachment id goes; for dashboards, code is the request id compared with dashboardRequestId so
 * stale replies are dropped.
 */
package app.ui;

import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public final class ResponseHandler2 implements ResponseCallback {
    public final int mode;
    public final MainActivity activity;
    public final int code;

    public ResponseHandler2(MainActivity mainActivity, int code, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.code = code;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        switch (this.mode) {
            case 0: {
                MainActivity mainActivity = this.activity;
                if (status >= 200 && status < 300) {
                    try {
                        JSONObject response = new JSONObject(body);
                        // A missing id yields 0, which is still stored or sent.
                        int attachmentId = response.optInt("id", 0);
                        int uploadType = this.code;
                        // Type 1 only stores the id on the activity; type 6 hands it to
                        // onAttachmentUploaded; every other type is saved on the profile with PUT
                        // me.
                        if (uploadType == 1) {
                            mainActivity.uploadedImageId = attachmentId;
                            TextView statusView = mainActivity.uploadStatus;
                            if (statusView != null) {
                                statusView.setText("تصویر با موفقیت بارگذاری شد ✓");
                                mainActivity.uploadStatus.setTextColor(ColorPalette.greenColor);
                            }
                        } else {
                            if (uploadType == 6) {
                                mainActivity.onAttachmentUploaded(attachmentId);
                            } else {
                                // Field name: 2 gives company_logo, 7 gives profile_photo, any
                                // other type (e.g. 3) gives resume_file; SaveResponseHandler
                                // receives the type and id for the save reply.
                                mainActivity.api.put("me", new JSONObject().put(uploadType == 2 ? "company_logo" : uploadType == 7 ? "profile_photo" : "resume_file", attachmentId), new SaveResponseHandler(mainActivity, uploadType, attachmentId));
                            }
                        }
                    } catch (Exception e) {
                        // A JSON error, including one from put, shows a parse message but leaves
                        // the text colour unchanged.
                        TextView statusView = mainActivity.uploadStatus;
                        if (statusView != null) {
                            statusView.setText("پاسخ بارگذاری نامعتبر بود.");
                        }
                    }
                } else {
                    TextView statusView = mainActivity.uploadStatus;
                    if (statusView != null) {
                        statusView.setText(error);
                        mainActivity.uploadStatus.setTextColor(ColorPalette.redColor);
                    }
                }
                // Runs after success and failure alike; on the PUT path this happens before the
                // profile save has replied.
                mainActivity.setUploadEnabled(true);
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                // Only the latest dashboard request on the dashboard tab is applied.
                if (this.code == mainActivity.dashboardRequestId && mainActivity.currentTab == 3) {
                    if (status >= 200 && status < 300) {
                        try {
                            JSONObject dashboard = new JSONObject(body);
                            // The body is cached only after it parses, so an unreadable reply
                            // keeps the earlier cache.
                            mainActivity.prefs.edit().putString("dashboard_cache", body).apply();
                            mainActivity.dashboardStale = false;
                            mainActivity.renderDashboard(dashboard);
                            return;
                        } catch (Exception e) {
                            mainActivity.showToast("اطلاعات تازه داشبورد قابل خواندن نبود؛ نسخه ذخیره‌شده باقی ماند.");
                            return;
                        }
                    }
                    // A 401 clears the session and shows login; other error codes are ignored,
                    // leaving the dashboard as it was.
                    if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        mainActivity.clearSession();
                        mainActivity.showLogin("نشست شما منقضی شده است. دوباره وارد شوید.");
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
