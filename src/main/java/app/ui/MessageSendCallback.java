package app.ui;

import android.widget.Button;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

/**
 * Reply of POST chat/messages. Only mode 2 exists: the chat page's send button.
 */
public final class MessageSendCallback implements ResponseCallback {
    public final MainActivity activity;
    public final Button button;
    public final JSONObject chatInfo;

    public MessageSendCallback(MainActivity activity, Button button, JSONObject chatInfo, int mode) {
        this.activity = activity;
        this.button = button;
        this.chatInfo = chatInfo;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        this.button.setEnabled(true);
        this.button.setText("ارسال پیام");
        if (status >= 200 && status < 300) {
            // Reloading the thread shows the new message and a fresh, empty input.
            this.activity.openChat(this.chatInfo, true);
            return;
        }
        // The typed text stays in the field for another try.
        this.activity.showMessage(MainActivity.firstNonEmpty(error, "ارسال پیام انجام نشد."));
    }
}
