/*
 * Runs one blocking request through ApiClient.executeRequest and posts its outcome to the client's
 * handler. Kind 0 treats key as a request key and passes the callback list queued under it to a
 * ConnectivityRetryTask. Any other kind treats key as a single ResponseCallback and posts a
 * DeferredCall with mode 1.
 */
package app.ui;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class RequestRunnable implements Runnable {
    public final int kind;
    public final ApiClient client;
    public final String method;
    public final String endpoint;
    public final JSONObject body;
    public final Object key;

    public RequestRunnable(ApiClient client, String method, String endpoint, JSONObject body, Object key, int kind) {
        this.kind = kind;
        this.client = client;
        this.method = method;
        this.endpoint = endpoint;
        this.body = body;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0:
            ApiClient apiClient = this.client;
            String requestKey = (String) this.key;
            ProfileUpdateCallback result = apiClient.executeRequest(this.method, this.endpoint, this.body, 0);
            List callbacks;
            // The list is taken out under the map's own lock, so removal happens in one step for
            // any other thread that uses the same lock. If no entry exists, callbacks is null and
            // is passed on as null.
            synchronized (apiClient.pendingRequests) {
                callbacks = (List) ((HashMap) apiClient.pendingRequests).remove(requestKey);
            }
            ((Handler) apiClient.handler).post(new ConnectivityRetryTask(callbacks, result.index, (String) result.primary, (String) result.secondary));
            return;
        default:
            ResponseCallback responseCallback = (ResponseCallback) this.key;
            ProfileUpdateCallback response = client.executeRequest(this.method, this.endpoint, this.body, 0);
            ((Handler) client.handler).post(new DeferredCall(responseCallback, response.index, (String) response.primary, (String) response.secondary, 1));
            return;
        }
    }
}
