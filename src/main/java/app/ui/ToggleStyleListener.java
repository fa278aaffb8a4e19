package app.ui;

import android.graphics.Color;
import android.widget.CompoundButton;

import ir.qazvinjobs.mobile.MainActivity;

/**
 * Kinds 0 and 1 restyle the button and need a MainActivity payload. Any other kind stores the
 * checked state in slot 0 of a boolean[] payload, so the payload type must match kind.
 */
public final class ToggleStyleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object payload;

    public ToggleStyleListener(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Checked gives white text, the medium font and an orange fill. Unchecked gives dark
     * text, the base font and a white fill with a border. Both use a 12 radius.
     */
    private final void style(MainActivity activity, CompoundButton compoundButton, boolean checked) {
        compoundButton.setTextColor(checked ? Color.WHITE : ColorPalette.textDarkColor);
        compoundButton.setTypeface(checked ? ColorPalette.getMediumFont(activity) : ColorPalette.loadBaseFont(activity));
        compoundButton.setBackground(checked ? ColorPalette.roundedBackground(ColorPalette.orangeColor, 12.0f, activity) : ColorPalette.roundedBorderBackground(Color.WHITE, ColorPalette.borderColor, 12.0f, activity));
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (kind) {
            case 0:
                style((MainActivity) payload, compoundButton, checked);
                break;
            case 1:
                style((MainActivity) payload, compoundButton, checked);
                break;
            default:
                ((boolean[]) payload)[0] = checked;
                break;
        }
    }
}
