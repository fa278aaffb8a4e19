/*
 * Static helpers for building strings, making small map copies and adding views with spacing.
 */
package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewUtils {
    /**
     * appendInt(5, "id") returns "id5"; the prefix comes first despite the argument order.
     */
    public static String appendInt(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * Returns the builder's whole text, including anything it already held.
     */
    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static HashMap singletonMap(Class key, y1.a value) {
        HashMap map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Copies first, so later changes to the source map do not show through the returned view.
     */
    public static Map unmodifiableCopy(HashMap map) {
        return Collections.unmodifiableMap(new HashMap<>(map));
    }

    /**
     * The view is added to target, while the gap goes to parent; the form builder passes the same
     * card for both.
     */
    public static void addViewWithSpacing(MarginLinearLayout target, MarginLinearLayout view, MainActivity activity, MarginLinearLayout parent, int heightDp) {
        target.addView(view, ColorPalette.createMatchWrapParams());
        activity.addSpacing(parent, heightDp);
    }

    public static void throwIfNotNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    public static void appendThree(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
    }
}
