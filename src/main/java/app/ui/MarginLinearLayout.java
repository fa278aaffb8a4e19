/*
 * Every addView overload sends its layout params through applyPendingMargins before delegating to
 * the superclass. Because of this, margins registered for a view in ColorPalette.marginsByView
 * take effect however the child is inserted, and the overloads that take no params start from
 * generateDefaultLayoutParams.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LinearLayout that applies margins recorded in ColorPalette.marginsByView when a child is added
 * through any addView overload.
 */
public final class MarginLinearLayout extends LinearLayout {

    public MarginLinearLayout(Context context) {
        super(context);
    }

    @Override
    public final void addView(View view) {
        // LinearLayout's default params are LinearLayout.LayoutParams, which are already
        // MarginLayoutParams, so pending margins are set on them directly.
        super.addView(view, applyPendingMargins(view, generateDefaultLayoutParams()));
    }

    @Override
    public final void addView(View view, int index) {
        super.addView(view, index, applyPendingMargins(view, generateDefaultLayoutParams()));
    }

    @Override
    public final void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        super.addView(view, index, applyPendingMargins(view, layoutParams));
    }

    @Override
    public final void addView(View child, ViewGroup.LayoutParams layoutParams) {
        super.addView(child, applyPendingMargins(child, layoutParams));
    }

    // Applies margins that were registered for the view before it was added.
    public static ViewGroup.LayoutParams applyPendingMargins(View child, ViewGroup.LayoutParams layoutParams) {
        // remove both reads and clears the entry, so registered margins apply only once and the
        // map drops its reference to the view.
        int[] margins = (int[]) ColorPalette.marginsByView.remove(child);
        if (margins == null) {
            return layoutParams;
        }
        ViewGroup.MarginLayoutParams target;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            target = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            // Params that lack margin support are copied into LinearLayout.LayoutParams, keeping
            // their width and height. Null params fall back to wrap_content in both dimensions.
            target = layoutParams != null
                    ? new LayoutParams(layoutParams)
                    : new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The array is read as left, top, right, bottom in setMargins order; an array with fewer
        // than four entries throws.
        target.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return target;
    }
}
