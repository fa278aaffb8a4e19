/*
 * Marks the filter button whose label matches the typed text. On every text change the trimmed
 * input is compared with each button's trimmed label; a match is styled with dark orange text on
 * cream with an orange border, and every other button gets navy text on white with the normal
 * border. All buttons are restyled on each change, so at most the matching ones stay marked. Only
 * onTextChanged acts; the other two callbacks are empty.
 */
package app.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class FilterButtonWatcher implements TextWatcher {
    public final ArrayList buttons;
    public final MainActivity activity;

    public FilterButtonWatcher(MainActivity activity, ArrayList buttons) {
        this.activity = activity;
        this.buttons = buttons;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Null text counts as empty, so only a button whose label trims to empty would be marked.
        String text = charSequence == null ? "" : charSequence.toString().trim();
        Iterator it = this.buttons.iterator();
        while (it.hasNext()) {
            Button button = (Button) it.next();
            boolean matches = text.equals(String.valueOf(button.getText()).trim());
            button.setTextColor(matches ? ColorPalette.orangeDarkColor : ColorPalette.navyColor);
            button.setBackground(ColorPalette.roundedBorderBackground(matches ? ColorPalette.creamColor : Color.WHITE, matches ? ColorPalette.orangeColor : ColorPalette.borderColor, 13.0f, activity));
        }
    }
}
