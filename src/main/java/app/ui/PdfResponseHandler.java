/*
 * Handles a server reply given as status code, body and error text for one of four requests chosen
 * by kind. host, control, label and extra are reinterpreted per kind. Kind 0 finishes a Bazaar
 * purchase by consuming its token, whatever the outcome. Kind 1 shows an AI profile photo. Kind 2
 * offers an SEO description for a text field. Any other kind starts a background download of an AI
 * resume. Codes 200 to 299 count as success.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import listeners.ConsumeListener;

public final class PdfResponseHandler implements ResponseCallback {
    public final int kind;
    /**
     * Kind 0 casts host, control and extra to PurchaseErrorDialog, BazaarBillingManager and a
     * product id String. Kinds 1 and 2 use MainActivity, Button and a TextView or EditText. Other
     * kinds use MainActivity, a possibly null Button and a DownloadCallback.
     */
    public final Object host;
    public final Object control;
    /**
     * For kind 0 this is the purchase token passed to consume. For the other kinds it is the text
     * restored on the button.
     */
    public final String label;
    public final Object extra;

    public PdfResponseHandler(Object host, Object control, String label, Object extra, int kind) {
        this.kind = kind;
        this.host = host;
        this.control = control;
        this.label = label;
        this.extra = extra;
    }

    @Override
    public final void onResponse(final int code, final String body, final String error) {
        Object extra = this.extra;
        String label = this.label;
        Object control = this.control;
        Object host = this.host;
        switch (kind) {
            case 0:
                PurchaseErrorDialog purchaseErrorDialog = (PurchaseErrorDialog) host;
                BazaarBillingManager bazaarBillingManager = (BazaarBillingManager) control;
                String productId = (String) extra;
                // For example, 204 takes this branch, while 199 or 300 fall through to the error
                // path below.
                if (200 <= code && code < 300) {
                    // On success the purchase token in label is consumed, and PurchaseCallback2 (mode 0)
                    // handles the outcome.
                    j2.c_2 connector = bazaarBillingManager.connector;
                    PurchaseCallback2 consumeResultHandler = new PurchaseCallback2(purchaseErrorDialog, productId, 0);
                    l2.d_2 connection = (l2.d_2) connector.c;
                    connection.getClass();
                    m2.a communicator = connection.c;
                    // Consume goes through communicator c when it is set. If c is null, the
                    // fallback's Function1 gets an IllegalStateException instead, and if both are
                    // null the call does nothing.
                    if (communicator != null) {
                        communicator.c(label, consumeResultHandler);
                        return;
                    }
                    s2.c_2 fallbackHandler = connection.a;
                    if (fallbackHandler != null) {
                        ((Function1) fallbackHandler.b).invoke(new IllegalStateException("You called consume but communicator is not initialized yet"));
                        return;
                    }
                    return;
                }
                // A blank error is replaced by a fixed message. The token is then consumed anyway
                // with ConsumeListener(2), so the outcome of that consume never reaches the
                // dialog.
                purchaseErrorDialog.showError(StringsKt.isBlank(error) ? "خرید تأیید شد اما اعمال آن روی آگهی ناموفق بود؛ اعتبار شما حفظ شده است." : error);
                bazaarBillingManager.getClass();
                try {
                    j2.c_2 connector = bazaarBillingManager.connector;
                    ConsumeListener consumeListener = new ConsumeListener(2);
                    l2.d_2 connection = (l2.d_2) connector.c;
                    connection.getClass();
                    m2.a communicator = connection.c;
                    if (communicator != null) {
                        communicator.c(label, consumeListener);
                        return;
                    }
                    s2.c_2 fallbackHandler = connection.a;
                    if (fallbackHandler != null) {
                        ((Function1) fallbackHandler.b).invoke(new IllegalStateException("You called consume but communicator is not initialized yet"));
                        return;
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 1:
                MainActivity mainActivity = (MainActivity) host;
                Button photoButton = (Button) control;
                TextView statusView = (TextView) extra;
                // The button is restored before the code is checked, so it is usable again after
                // both success and failure.
                photoButton.setEnabled(true);
                photoButton.setText(label);
                if (code < 200 || code >= 300) {
                    statusView.setText(MainActivity.firstNonEmpty(error, "ساخت عکس حرفه‌ای انجام نشد."));
                    statusView.setTextColor(ColorPalette.redColor);
                    return;
                }
                try {
                    JSONObject response = new JSONObject(body);
                    String url = response.optString("url", "");
                    int attachmentId = response.optInt("attachment_id", 0);
                    // A missing url or an attachment_id of 0 or below is thrown and caught below
                    // as an invalid reply. For example, {"url":"x","attachment_id":0} shows the
                    // invalid-response text.
                    if (url.isEmpty() || attachmentId <= 0) {
                        throw new IllegalStateException("Invalid AI profile photo");
                    }
                    RoundedImageView roundedImageView = mainActivity.profileImageView;
                    // Without a profile view the image is not loaded, but the success text and
                    // cache clearing still happen.
                    if (roundedImageView != null) {
                        mainActivity.imageLoader.load(roundedImageView, url);
                    }
                    statusView.setText("عکس حرفه‌ای محیط کار با هوش مصنوعی آماده شد ✓");
                    statusView.setTextColor(ColorPalette.greenColor);
                    // Both the in-memory cache and the stored me_cache and dashboard_cache entries
                    // are dropped, so data cached before the change is not reused.
                    mainActivity.memoryCache.clear();
                    mainActivity.prefs.edit().remove("me_cache").remove("dashboard_cache").apply();
                    return;
                } catch (Exception e) {
                    statusView.setText("پاسخ عکس حرفه‌ای معتبر نبود.");
                    statusView.setTextColor(ColorPalette.redColor);
                    return;
                }
            case 2:
                MainActivity mainActivity2 = (MainActivity) host;
                Button descriptionButton = (Button) control;
                EditText descriptionField = (EditText) extra;
                descriptionButton.setEnabled(true);
                descriptionButton.setText(label);
                if (code < 200 || code >= 300) {
                    mainActivity2.showMessage(error);
                    return;
                }
                try {
                    JSONObject response = new JSONObject(body);
                    // text is preferred and result is the fallback. If both are empty, the
                    // server's message or a default is shown and the field is left untouched.
                    String description = MainActivity.firstNonEmpty(response.optString("text", ""), response.optString("result", ""));
                    if (description.isEmpty()) {
                        mainActivity2.showMessage(response.optString("message", "شرح سئو شده‌ای دریافت نشد."));
                        return;
                    }
                    // A field that is empty after trimming is filled at once with the cursor at
                    // the end. Otherwise a dialog asks before EditTextUpdater replaces the text.
                    // The ready message below is shown in either case, even if the user later
                    // cancels.
                    if (descriptionField.getText().toString().trim().isEmpty()) {
                        descriptionField.setText(description);
                        descriptionField.setSelection(descriptionField.length());
                    } else {
                        new AlertDialog.Builder(mainActivity2).setTitle("شرح سئو شده آماده است").setMessage("شرح فعلی با نسخه پیشنهادی جایگزین شود؟").setPositiveButton("جایگزینی", new EditTextUpdater(descriptionField, description, 0)).setNegativeButton("انصراف", null).show();
                    }
                    mainActivity2.showMessage("شرح کوتاه سئو شده آماده شد.");
                    return;
                } catch (Exception e) {
                    mainActivity2.showMessage("پاسخ هوش مصنوعی قابل خواندن نیست.");
                    return;
                }
            default:
                MainActivity mainActivity3 = (MainActivity) host;
                Button resumeButton = (Button) control;
                DownloadCallback downloadCallback = (DownloadCallback) extra;
                // Only in this kind may the button be null, so it is guarded before being
                // restored.
                if (resumeButton != null) {
                    resumeButton.setEnabled(true);
                    resumeButton.setText(label);
                }
                if (code < 200 || code >= 300) {
                    downloadCallback.onFailed(MainActivity.firstNonEmpty(error, "ساخت رزومه هوشمند انجام نشد."));
                    return;
                }
                try {
                    JSONObject response = new JSONObject(body);
                    String url = response.optString("url", "");
                    // ai_enhanced defaults to false when absent, so a reply with a url but no
                    // ai_enhanced flag is still treated as a failure.
                    if (url.isEmpty() || !response.optBoolean("ai_enhanced", false)) {
                        downloadCallback.onFailed("رزومه هوشمند معتبر از سرور دریافت نشد.");
                        return;
                    }
                    mainActivity3.memoryCache.clear();
                    mainActivity3.prefs.edit().remove("me_cache").remove("dashboard_cache").apply();
                    ResumeTask resumeTask = new ResumeTask(mainActivity3, url, downloadCallback, response, 1);
                    // Caches are cleared first, then ResumeTask runs on its own named thread, so
                    // this callback returns without waiting for the download.
                    new Thread(resumeTask, "qz-ai-resume-download").start();
                    return;
                } catch (Exception e) {
                    downloadCallback.onFailed("پاسخ رزومه هوشمند معتبر نبود.");
                    return;
                }
        }
    }
}
