package app.ui;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Runs one request and posts its result to the client's handler. The kind selects how key is read:
 * kind 0 needs a String, any other kind needs a ResponseCallback, or the cast throws.
 */
public final class RequestRunnable implements Runnable {
    public final int kind;
    public final ApiClient client;
    public final String endpoint;
    public final String query;
    public final JSONObject body;
    public final Object key;

    public RequestRunnable(ApiClient client, String endpoint, String query, JSONObject body, Object key, int kind) {
        this.kind = kind;
        this.client = client;
        this.endpoint = endpoint;
        this.query = query;
        this.body = body;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0:
            ApiClient apiClient = this.client;
            String requestEndpoint = this.endpoint;
            String requestQuery = this.query;
            JSONObject requestBody = this.body;
            String methodKey = (String) this.key;
            // The request runs on whatever thread calls run(); only the result delivery goes
            // through the handler.
            ProfileUpdateCallback result = apiClient.executeRequest(requestEndpoint, requestQuery, requestBody, 0);
            List callbacks;
            // The waiting list is taken out under the map's own lock, so each list is handed to
            // one result only. If no entry exists for the key, callbacks is null.
            synchronized (apiClient.pendingRequests) {
                callbacks = (List) ((HashMap) apiClient.pendingRequests).remove(methodKey);
            }
            ((Handler) apiClient.handler).post(new ConnectivityRetryTask(callbacks, result.index, (String) result.primary, (String) result.secondary));
            return;
        default:
            ApiClient dispatcher = this.client;
            String endpointStr = this.endpoint;
            String queryStr = this.query;
            JSONObject bodyObj = this.body;
            ResponseCallback responseCallback = (ResponseCallback) this.key;
            ProfileUpdateCallback response = dispatcher.executeRequest(endpointStr, queryStr, bodyObj, 0);
            ((Handler) dispatcher.handler).post(new DeferredCall(responseCallback, response.index, (String) response.primary, (String) response.secondary, 1));
            return;
        }
    }
}
