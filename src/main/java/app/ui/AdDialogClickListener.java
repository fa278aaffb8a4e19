/*
 * Handles a dialog button press in one of two ways, chosen by action. Action 0 reads the payload
 * as an ad JSON object and sends a DELETE request for it. Any other action reads the payload as a
 * string and passes it to openAction.
 */
package app.ui;

import android.content.DialogInterface;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

public final class AdDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Object payload;
    public final int action;

    public AdDialogClickListener(MainActivity activity, Object payload, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                JSONObject ad = (JSONObject) payload;
                // optInt yields 0 when the ad has no "id", so the request path would then be
                // "ads/0".
                activity.api.enqueue("DELETE", "ads/" + ad.optInt("id"), null, new ApiResponseHandler(activity, 6));
                return;
            default:
                String value = (String) payload;
                activity.openAction(value);
                return;
        }
    }
}
