package app.ui;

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
     * Checked gives white text (-1), the medium font and an orange fill. Unchecked gives dark
     * text, the base font and a white fill with a border. Both use a 12 radius.
     */
    private final void style(MainActivity activity, CompoundButton compoundButton, boolean z) {
        compoundButton.setTextColor(z ? -1 : ColorPalette.textDarkColor);
        compoundButton.setTypeface(z ? ColorPalette.getMediumFont(activity) : ColorPalette.loadBaseFont(activity));
        compoundButton.setBackground(z ? ColorPalette.roundedBackground(ColorPalette.orangeColor, 12.0f, activity) : ColorPalette.roundedBorderBackground(-1, ColorPalette.borderColor, 12.0f, activity));
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = kind;
        Object obj = payload;
        switch (i) {
            case 0:
                style((MainActivity) obj, compoundButton, z);
                break;
            case 1:
                style((MainActivity) obj, compoundButton, z);
                break;
            default:
                ((boolean[]) obj)[0] = z;
                break;
        }
    }
}
