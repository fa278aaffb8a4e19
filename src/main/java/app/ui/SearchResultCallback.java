/*
 * Renders a search reply into a container. It first clears the container; on a 2xx reply it parses
 * "items" and adds a count header and one card per object, or a no-results message. When parsing
 * fails or the status is not 2xx, it shows a message with a ForwardClickListener that carries the
 * same category, city, page, sort and keyword.
 */
package app.ui;

import android.widget.LinearLayout;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchResultCallback implements ResponseCallback {
    public final MainActivity activity;
    public final LinearLayout container;
    public final String category;
    public final String city;
    public final int page;
    public final String sort;
    public final String keyword;

    public SearchResultCallback(MainActivity activity, LinearLayout container, String category, String city, int page, String sort, String keyword) {
        this.activity = activity;
        this.container = container;
        this.category = category;
        this.city = city;
        this.page = page;
        this.sort = sort;
        this.keyword = keyword;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        LinearLayout container = this.container;
        // Clearing happens first, so every outcome replaces earlier content instead of appending
        // to it.
        container.removeAllViews();
        MainActivity activity = this.activity;
        String category = this.category;
        String city = this.city;
        int page = this.page;
        String sort = this.sort;
        // The query parameters are copied into locals so that each error listener can be built
        // with the same search.
        String keyword = this.keyword;
        if (status >= 200 && status < 300) {
            
            label: {
                try {
                    // A missing or non-array "items" gives null and is treated like an empty list.
                    // Both show a no-results message whose button clears the filters (menu action 13).
                    JSONArray items = new JSONObject(body).optJSONArray("items");
                    if (items == null || items.length() == 0) {
                        container.addView(activity.createMessageView("\u0646\u062a\u06cc\u062c\u0647\u200c\u0627\u06cc \u0645\u0637\u0627\u0628\u0642 \u0641\u06cc\u0644\u062a\u0631\u0647\u0627 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f.", "\u067e\u0627\u06a9 \u06a9\u0631\u062f\u0646 \u0641\u06cc\u0644\u062a\u0631\u0647\u0627", new MenuActionListener(activity, 13)), ColorPalette.createMatchWrapParams());
                        return;
                    }
                    
                    // The header shows the item count, so five items give "5" followed by a fixed
                    // suffix. Entries that are not JSON objects still count in the header but get
                    // no card.
                    container.addView(ColorPalette.createText(activity, items.length() + " \u0646\u062a\u06cc\u062c\u0647", 13.0F, ColorPalette.textGrayColor, true), ColorPalette.createMatchWrapParams());
                    for (int index = 0; index < items.length(); ++index) {
                        JSONObject item = items.optJSONObject(index);
                        if (item != null) {
                            MarginLinearLayout card = activity.createItemCard(item);
                            // Each card gets a 14 dp top margin before it is added.
                            ColorPalette.setMarginsDp(card, 0, 14, 0, 0, activity);
                            container.addView(card, ColorPalette.createMatchWrapParams());
                        }
                    }
                    return;
                }
                catch (Exception exception) {
                    // empty catch block
                }
            }
            // This parse-failure listener uses mode 0, while the non-2xx listener below uses mode
            // 1.
            container.addView(activity.createMessageView(MainActivity.firstNonEmpty("\u067e\u0627\u0633\u062e \u062c\u0633\u062a\u062c\u0648 \u0642\u0627\u0628\u0644 \u062e\u0648\u0627\u0646\u062f\u0646 \u0646\u0628\u0648\u062f.", "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a"), "\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647", new ForwardClickListener(activity, category, city, page, sort, keyword, 0)), ColorPalette.createMatchWrapParams());
            return;
            
        }
        // For a non-2xx status, the error text goes through firstNonEmpty with a fixed fallback
        // string.
        container.addView(activity.createMessageView(MainActivity.firstNonEmpty(error, "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a"), "\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647", new ForwardClickListener(activity, category, city, page, sort, keyword, 1)), ColorPalette.createMatchWrapParams());
    }
}
