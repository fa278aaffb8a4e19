/*
 * Receives an HTTP status code, the response body and error text together.
 */
package app.ui;

public interface ResponseCallback {
    void onResponse(int status, String body, String error);
}
