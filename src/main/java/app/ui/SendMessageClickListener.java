/*
 * Sends a chat message from the input field. The input is trimmed, and blank text is rejected with
 * a notice. Otherwise the ad id, recipient id and text are packed into JSON. The send button is
 * then disabled and relabelled, and the request is posted to "chat/messages". A
 * MessageSendCallback in mode 2 receives the button and payload.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

public final class SendMessageClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final int adId;
    public final int recipientId;
    public final Button sendButton;
    public final JSONObject payload;

    public SendMessageClickListener(final MainActivity activity, final EditText input, final int adId, final int recipientId, final Button sendButton, final JSONObject payload) {
        this.activity = activity;
        this.input = input;
        this.adId = adId;
        this.recipientId = recipientId;
        this.sendButton = sendButton;
        this.payload = payload;
    }

    public void onClick(final View view) {
        final String text = this.input.getText().toString().trim();
        // Whitespace-only input counts as empty after trim, so no request is sent.
        if (text.isEmpty()) {
            this.activity.showMessage("\u0645\u062a\u0646 \u067e\u06cc\u0627\u0645 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f.");
            return;
        }
        final JSONObject request = new JSONObject();
        try {
            request.put("ad_id", adId);
            request.put("recipient_id", recipientId);
            request.put("message", text);
        }
        catch (Exception ex) {}
        // The button is disabled before posting, so it cannot be tapped again until the callback
        // restores it.
        this.sendButton.setEnabled(false);
        this.sendButton.setText("\u062f\u0631 \u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644...");
        this.activity.api.post("chat/messages", request, new MessageSendCallback(this.activity, this.sendButton, this.payload, 2));
    }
}
