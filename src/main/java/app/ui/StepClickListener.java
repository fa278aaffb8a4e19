package app.ui;

import android.view.View;
import android.widget.EditText;

public final class StepClickListener implements View.OnClickListener {
    public final int mode;
    public final EditText editText;
    public final int bound;
    public final int baseValue;

    /**
     * baseValue is stored before bound, the reverse of their field order.
     */
    public StepClickListener(EditText editText, int baseValue, int bound, int mode) {
        this.mode = mode;
        this.editText = editText;
        this.baseValue = baseValue;
        this.bound = bound;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 decrements and floors the value at bound. Any other mode increments and caps
        // it at bound.
        int next;
        switch (mode) {
            case 0:
                try {
                    next = Integer.parseInt(editText.getText().toString().trim()) - 1;
                } catch (Exception e) {
                    // For unparsable text, mode 0 starts from baseValue minus 1. With baseValue 3 and
                    // bound 1, empty text becomes 2.
                    next = baseValue - 1;
                }
                editText.setText(String.valueOf(Math.max(bound, next)));
                // The cursor is moved to the end so repeated taps keep the caret after the number.
                editText.setSelection(editText.getText().length());
                break;
            default:
                try {
                    next = Integer.parseInt(editText.getText().toString().trim()) + 1;
                } catch (Exception e) {
                    // For unparsable text, increments start from baseValue itself, then are capped at
                    // bound.
                    next = baseValue;
                }
                editText.setText(String.valueOf(Math.min(bound, next)));
                editText.setSelection(editText.getText().length());
                break;
        }
    }
}
