/*
 * Spinner adapter that marks some string options as disabled, using the activity's
 * isDisabledOption test. Disabled rows cannot be picked from the drop-down list, and they look
 * faded both there and in the closed spinner. Every row is a freshly built right-aligned TextView.
 */
package app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

public final class DisabledItemSpinnerAdapter extends ArrayAdapter<String> {
    public final MainActivity activity;

    public DisabledItemSpinnerAdapter(MainActivity context, String[] objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        this.activity = context;
    }

    /**
     * Decides from the item text alone, so two rows with the same text are always both enabled or
     * both disabled.
     */
    public final boolean isDisabledAt(int position) {
        String item = getItem(position);
        return MainActivity.isDisabledOption(item);
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position; without it, disabled
        // rows could be selected.
        return false;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        String item = getItem(position);
        // Drop-down rows use a fixed light gray for disabled items, on an explicit white
        // background.
        int textColor = isDisabledAt(position) ? Color.rgb(180, 188, 198) : ColorPalette.textDarkColor;

        // convertView is ignored, so a new TextView is built for every row each time.
        TextView label = ColorPalette.createText(activity, item, 14.0f, textColor, false);
        label.setBackgroundColor(Color.WHITE);
        label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        label.setPadding(
                ColorPalette.dpToPx(activity, 16.0f),
                ColorPalette.dpToPx(activity, 12.0f),
                ColorPalette.dpToPx(activity, 16.0f),
                ColorPalette.dpToPx(activity, 12.0f)
        );
        label.setEnabled(!isDisabledAt(position));

        if (isDisabledAt(position)) {
            // Lower alpha fades disabled rows further, on top of their lighter text color.
            label.setAlpha(0.55f);
        }

        return label;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        String item = getItem(position);
        // The closed spinner shows a disabled selection in the palette's gray instead of the dark
        // text color.
        int textColor = isDisabledAt(position) ? ColorPalette.textGrayColor : ColorPalette.textDarkColor;

        TextView label = ColorPalette.createText(activity, item, 14.0f, textColor, false);
        label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        label.setPadding(
                ColorPalette.dpToPx(activity, 12.0f),
                0,
                ColorPalette.dpToPx(activity, 12.0f),
                0
        );

        return label;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Opposite of isDisabledAt. The list uses this to block taps on disabled rows.
        return !isDisabledAt(position);
    }
}
