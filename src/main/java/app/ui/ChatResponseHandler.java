/*
 * Turns a chat history response into a full chat screen: a header titled from chatInfo, one card
 * per message, then an input field and a send button. A non-2xx status or an unparseable body
 * shows an error instead. Each card's colour and margins depend on whether the current user sent
 * it. The send button hands the input, both ids and chatInfo to SendMessageClickListener, and once
 * the page is shown an ActionRunnable of kind 1 is posted on it.
 */
package app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatResponseHandler implements ResponseCallback {
    public final MainActivity activity;
    /**
     * Compared with each message's sender_id when the message carries no mine flag.
     */
    public final int currentUserId;
    public final JSONObject chatInfo;
    /**
     * adId and recipientId are not used for rendering; they only reach the send listener.
     */
    public final int adId;
    public final int recipientId;

    public ChatResponseHandler(MainActivity activity, JSONObject chatInfo, int currentUserId, int adId, int recipientId) {
        this.activity = activity;
        this.chatInfo = chatInfo;
        this.currentUserId = currentUserId;
        this.adId = adId;
        this.recipientId = recipientId;
    }

    @Override
    public final void onResponse(int code, String body, String error) {
        if (code < 200 || code >= 300) {
            activity.showError(MainActivity.firstNonEmpty(error, "گفتگو دریافت نشد."));
            return;
        }
        try {
            JSONObject response = new JSONObject(body);
            // Two response shapes are accepted: items is tried first, then messages; if neither is
            // an array, items stays null and the empty-state card is shown.
            JSONArray items = response.optJSONArray("items");
            if (items == null) {
                items = response.optJSONArray("messages");
            }
            ScrollView page = activity.createScrollView();
            MarginLinearLayout column = activity.createListLayout();
            page.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // The header subtitle prefers ad_title over title from chatInfo.
            column.addView(activity.createSectionHeader("چت مستقیم", MainActivity.firstNonEmpty(chatInfo.optString("ad_title", ""), chatInfo.optString("title", ""))), ColorPalette.createMatchWrapParams());
            if (items == null || items.length() == 0) {
                MarginLinearLayout emptyCard = ColorPalette.createCard(activity);
                TextView emptyText = ColorPalette.createText(activity, "هنوز پیامی ردوبدل نشده است. اولین پیام را پایین صفحه بنویسید.", 13.0f, ColorPalette.textGrayColor, false);
                emptyText.setGravity(Gravity.CENTER);
                emptyCard.addView(emptyText, ColorPalette.createMatchWrapParams());
                column.addView(emptyCard, ColorPalette.createMatchWrapParams());
            } else {
                for (int index = 0; index < items.length(); index++) {
                    JSONObject item = items.optJSONObject(index);
                    // Array entries that are not objects are skipped.
                    if (item != null) {
                        MarginLinearLayout bubble = ColorPalette.createCard(activity);
                        int senderId = item.optInt("sender_id", 0);
                        boolean sentByMe = senderId == currentUserId;
                        // An explicit mine flag overrides the sender comparison: sender_id 7 with
                        // currentUserId 7 gives true unless the item sets mine to false. A missing
                        // sender_id reads as 0, so it counts as own when currentUserId is 0.
                        boolean mine = item.optBoolean("mine", sentByMe);
                        // Own messages get the mint background. Others get opaque white.
                        bubble.setBackground(ColorPalette.roundedBackground(mine ? ColorPalette.mintColor : Color.WHITE, 13.0f, activity));
                        // Text comes from message, else content.
                        TextView messageText = ColorPalette.createText(activity, MainActivity.firstNonEmpty(item.optString("message", ""), item.optString("content", "")), 13.5f, ColorPalette.textDarkColor, false);
                        messageText.setTextIsSelectable(true);
                        bubble.addView(messageText, ColorPalette.createMatchWrapParams());
                        // The timestamp row is added only when time or created_at is non-empty.
                        String time = MainActivity.firstNonEmpty(item.optString("time", ""), item.optString("created_at", ""));
                        if (!time.isEmpty()) {
                            TextView timeText = ColorPalette.createText(activity, time, 9.8f, ColorPalette.textGrayColor, false);
                            ColorPalette.setMarginsDp(timeText, 0, 5, 0, 0, activity);
                            bubble.addView(timeText, ColorPalette.createMatchWrapParams());
                        }
                        // Own messages get 42dp in the first margin slot and others in the third,
                        // so the two kinds sit offset to opposite sides; 7dp separates consecutive
                        // cards.
                        ColorPalette.setMarginsDp(bubble, mine ? 42 : 0, 7, mine ? 0 : 42, 0, activity);
                        column.addView(bubble, ColorPalette.createMatchWrapParams());
                    }
                }
            }
            EditText input = ColorPalette.createInputField(activity, "پیام خود را بنویسید...", true);
            ColorPalette.setMarginsDp(input, 0, 12, 0, 0, activity);
            column.addView(input, ColorPalette.createMatchWrapParams());
            Button sendButton = ColorPalette.createButton(activity, "ارسال پیام", ColorPalette.navyColor, Color.WHITE);
            sendButton.setOnClickListener(new SendMessageClickListener(activity, input, adId, recipientId, sendButton, chatInfo));
            ColorPalette.setMarginsDp(sendButton, 0, 8, 0, 0, activity);
            column.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ColorPalette.dpToPx(activity, 52.0f)));
            activity.showScreen(page);
            // Posted rather than run directly, so it executes after showScreen and the current
            // message have finished.
            page.post(new ActionRunnable(1, page));
        } catch (Exception e) {
            // Any exception from JSON parsing or view building ends in this one generic error.
            activity.showError("گفتگو قابل خواندن نیست.");
        }
    }
}
