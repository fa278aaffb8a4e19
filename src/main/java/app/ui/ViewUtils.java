package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewUtils {
    /**
     * The prefix comes first, e.g. appendInt(5, "id") gives "id5".
     */
    public static String appendInt(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * Returns the builder's whole content, including anything it held before this call.
     */
    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Returns a mutable HashMap with one entry.
     */
    public static HashMap singletonMap(Class key, y1.a value) {
        HashMap map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static Map unmodifiableCopy(HashMap map) {
        // Copies first, so later changes to the source map do not show through the read-only view.
        return Collections.unmodifiableMap(new HashMap<>(map));
    }

    /**
     * A present value of 0 means the parameter was null.
     */
    public static void throwIfMissing(int present, String parameterName) {
        if (present == 0) {
            // Skip the null-check helper's own frames to report the calling method.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String checkerName = n3.g_2.class.getName();
            int index;
            // First find the checker's frames, then step past all of them. The frame that follows
            // is the caller named in the message.
            for (index = 0; !stackTrace[index].getClassName().equals(checkerName); index++) {}
            for (; stackTrace[index].getClassName().equals(checkerName); index++) {}
            StackTraceElement element = stackTrace[index];
            String message = "Parameter specified as non-null is null: method " + element.getClassName() + "."
                    + element.getMethodName() + ", parameter " + parameterName;
            NullPointerException exception = new NullPointerException(message);
            n3.g_2.f(exception, n3.g_2.class.getName());
            throw exception;
        }
    }

    /**
     * The view goes into target, but the spacing goes into parent. Callers here pass the same
     * layout for both.
     */
    public static void addViewWithSpacing(MarginLinearLayout target, MarginLinearLayout view, MainActivity activity, MarginLinearLayout parent, int heightDp) {
        target.addView(view, ColorPalette.createMatchWrapParams());
        activity.addSpacing(parent, heightDp);
    }

    public static void throwIfNotNull(Object value) {
        // A null value passes; any non-null value throws.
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
