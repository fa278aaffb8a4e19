/*
 * Builds non-italic variants of a given typeface at fixed weights through Typeface.create(family,
 * weight, italic). Regular uses 400, medium 500, bold 700 and extra bold 800. withWeight accepts
 * any weight value.
 */
package app.ui;

import android.graphics.Typeface;

public abstract class TypefaceUtils {
    public static Typeface regular(Typeface typeface) {
        return Typeface.create(typeface, 400, false);
    }

    public static Typeface medium(Typeface typeface) {
        return Typeface.create(typeface, 500, false);
    }

    public static Typeface bold(Typeface typeface) {
        return Typeface.create(typeface, 700, false);
    }

    public static Typeface extraBold(Typeface typeface) {
        return Typeface.create(typeface, 800, false);
    }

    public static Typeface withWeight(Typeface typeface, int weight) {
        return Typeface.create(typeface, weight, false);
    }
}
