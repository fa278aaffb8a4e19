package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles one upload response. A non-2xx status or an unparsable body skips to uploadNext with
 * retryCount + 1. On success, the attachment id is saved under the entry key via "me".
 */
public final class RetryingResponseCallback implements ResponseCallback {
    public final int retryCount;
    public final ArrayList list;
    public final MainActivity activity;
    public final Map.Entry entry;

    public RetryingResponseCallback(MainActivity activity, Map.Entry entry, ArrayList filesList, int retryCount) {
        this.activity = activity;
        this.entry = entry;
        this.list = filesList;
        this.retryCount = retryCount;
    }

    @Override
    public final void onResponse(int status, String body, String errorMsg) {
        Map.Entry entry = this.entry;
        MainActivity activity = this.activity;
        ArrayList list = this.list;
        int retryCount = this.retryCount;

        if (status < 200 || status >= 300) {
            retryCount++;
            activity.uploadNext(list, retryCount);
            return;
        }

        try {
            JSONObject attachmentObj = new JSONObject(body);
            // A missing id becomes 0 and is still posted.
            int attachmentId = attachmentObj.optInt("id", 0);

            JSONObject patchPayload = new JSONObject();
            patchPayload.put((String) entry.getKey(), attachmentId);

            activity.api.postJson("me", patchPayload, new FileUploadHandler(activity, list, retryCount));
        } catch (Exception e) {
            retryCount++;
            activity.uploadNext(list, retryCount);
        }
    }
}
