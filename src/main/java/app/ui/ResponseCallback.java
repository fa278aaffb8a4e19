package app.ui;

/**
 * Receives the HTTP status, the response body and an error message.
 */
public interface ResponseCallback {
    void onResponse(int i, String str, String str2);
}
