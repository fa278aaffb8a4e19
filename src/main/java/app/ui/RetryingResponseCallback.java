package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles one upload response. A non-2xx status or an unparsable body skips to uploadNext with
 * index + 1. On success, the attachment id is saved under the entry key via "me".
 */
public final class RetryingResponseCallback implements ResponseCallback {
    public final int index;
    public final ArrayList files;
    public final MainActivity activity;
    public final Map.Entry entry;

    public RetryingResponseCallback(MainActivity activity, Map.Entry entry, ArrayList files, int index) {
        this.activity = activity;
        this.entry = entry;
        this.files = files;
        this.index = index;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        int index = this.index;

        if (status < 200 || status >= 300) {
            index++;
            activity.uploadNext(files, index);
            return;
        }

        try {
            JSONObject attachmentObj = new JSONObject(body);
            // A missing id becomes 0 and is still posted.
            int attachmentId = attachmentObj.optInt("id", 0);

            JSONObject patchPayload = new JSONObject();
            patchPayload.put((String) entry.getKey(), attachmentId);

            activity.api.post("me", patchPayload, new FileUploadHandler(activity, files, index));
        } catch (Exception e) {
            index++;
            activity.uploadNext(files, index);
        }
    }
}
