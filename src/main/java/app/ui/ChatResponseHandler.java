package app.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the chat page for one thread and shows it. The input field and send button are always
 * added, even when there are no messages.
 */
public final class ChatResponseHandler implements ResponseCallback {
    public final MainActivity activity;
    public final int currentUserId;
    public final JSONObject message;
    public final int threadId;
    public final int listingId;

    public ChatResponseHandler(MainActivity activity, JSONObject message, int currentUserId, int threadId, int listingId) {
        this.activity = activity;
        this.message = message;
        this.currentUserId = currentUserId;
        this.threadId = threadId;
        this.listingId = listingId;
    }

    @Override
    public final void onResponse(int code, String body, String error) {
        JSONObject chatInfo = this.message;
        int threadId = this.threadId;
        int listingId = this.listingId;
        MainActivity activity = this.activity;
        if (code < 200 || code >= 300) {
            activity.showError(MainActivity.firstNonEmpty(error, "گفتگو دریافت نشد."));
            return;
        }
        try {
            JSONObject response = new JSONObject(body);
            // Messages are read from "items", falling back to "messages".
            JSONArray items = response.optJSONArray("items");
            if (items == null) {
                items = response.optJSONArray("messages");
            }
            ScrollView page = activity.createPageScroll();
            MarginLinearLayout column = activity.createPageColumn();
            page.addView(column, new FrameLayout.LayoutParams(-1, -2));
            column.addView(activity.createHeader("چت مستقیم", MainActivity.firstNonEmpty(chatInfo.optString("ad_title", ""), chatInfo.optString("title", ""))), ColorPalette.createMatchWrapParams());
            // A null or empty list shows a placeholder card instead of messages.
            if (items == null || items.length() == 0) {
                MarginLinearLayout createCard = ColorPalette.createCard(activity);
                TextView createText = ColorPalette.createText(activity, "هنوز پیامی ردوبدل نشده است. اولین پیام را پایین صفحه بنویسید.", 13.0f, ColorPalette.textGrayColor, false);
                createText.setGravity(17);
                createCard.addView(createText, ColorPalette.createMatchWrapParams());
                column.addView(createCard, ColorPalette.createMatchWrapParams());
            } else {
                for (int index = 0; index < items.length(); index++) {
                    JSONObject item = items.optJSONObject(index);
                    // Entries that are not JSON objects are skipped.
                    if (item != null) {
                        MarginLinearLayout createCard2 = ColorPalette.createCard(activity);
                        int optInt = item.optInt("sender_id", 0);
                        int userId = this.currentUserId;
                        boolean sentByMe = optInt == userId;
                        // An explicit "mine" flag overrides the sender comparison. A missing
                        // sender_id counts as 0.
                        boolean optBoolean = item.optBoolean("mine", sentByMe);
                        // Own messages get the mint background. Others get -1, which is opaque
                        // white.
                        createCard2.setBackground(ColorPalette.roundedBackground(optBoolean ? ColorPalette.mintColor : -1, 13.0f, activity));
                        TextView createText2 = ColorPalette.createText(activity, MainActivity.firstNonEmpty(item.optString("message", ""), item.optString("content", "")), 13.5f, ColorPalette.textDarkColor, false);
                        createText2.setTextIsSelectable(true);
                        createCard2.addView(createText2, ColorPalette.createMatchWrapParams());
                        String time = MainActivity.firstNonEmpty(item.optString("time", ""), item.optString("created_at", ""));
                        if (!time.isEmpty()) {
                            TextView createText3 = ColorPalette.createText(activity, time, 9.8f, ColorPalette.textGrayColor, false);
                            ColorPalette.setMarginsDp(createText3, 0, 5, 0, 0, activity);
                            createCard2.addView(createText3, ColorPalette.createMatchWrapParams());
                        }
                        // Own messages get 42dp on the first margin argument and others on the
                        // third, so the two sides are offset.
                        ColorPalette.setMarginsDp(createCard2, optBoolean ? 42 : 0, 7, optBoolean ? 0 : 42, 0, activity);
                        column.addView(createCard2, ColorPalette.createMatchWrapParams());
                    }
                }
            }
            EditText createInputField = ColorPalette.createInputField(activity, "پیام خود را بنویسید...", true);
            ColorPalette.setMarginsDp(createInputField, 0, 12, 0, 0, activity);
            column.addView(createInputField, ColorPalette.createMatchWrapParams());
            Button createButton = ColorPalette.createButton(activity, "ارسال پیام", ColorPalette.navyColor, -1);
            createButton.setOnClickListener(new SendMessageClickListener(activity, createInputField, threadId, listingId, createButton, chatInfo));
            ColorPalette.setMarginsDp(createButton, 0, 8, 0, 0, activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ColorPalette.dpToPx(activity, 52.0f));
            column.addView(createButton, layoutParams);
            activity.showPage(page);
            // Posted so the action runs after the new page is attached and laid out.
            page.post(new ActionRunnable(1, page));
        } catch (Exception e) {
            // Any parse or build error shows a single message, and the page is not shown.
            activity.showError("گفتگو قابل خواندن نیست.");
        }
    }
}
