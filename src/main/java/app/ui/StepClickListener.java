package app.ui;

import android.view.View;
import android.widget.EditText;

public final class StepClickListener implements View.OnClickListener {
    public final int mode;
    public final EditText editText;
    public final int fallback;
    public final int limit;

    /**
     * limit is stored before fallback, the reverse of their field order.
     */
    public StepClickListener(EditText editText, int limit, int fallback, int i) {
        this.mode = i;
        this.editText = editText;
        this.limit = limit;
        this.fallback = fallback;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 decrements and floors the value at fallback. Any other mode increments and caps
        // it at fallback.
        int i;
        EditText editText = this.editText;
        int minimum = this.limit;
        int maximum = this.fallback;
        switch (mode) {
            case 0:
                try {
                    i = Integer.parseInt(editText.getText().toString().trim()) - 1;
                } catch (Exception e) {
                    // For unparsable text, mode 0 starts from limit minus 1. With limit 3 and
                    // fallback 1, empty text becomes 2.
                    i = minimum - 1;
                }
                editText.setText(String.valueOf(Math.max(maximum, i)));
                // The cursor is moved to the end so repeated taps keep the caret after the number.
                editText.setSelection(editText.getText().length());
                break;
            default:
                try {
                    i = Integer.parseInt(editText.getText().toString().trim()) + 1;
                } catch (Exception e) {
                    // For unparsable text, increments start from limit itself, then are capped at
                    // fallback.
                    i = minimum;
                }
                editText.setText(String.valueOf(Math.min(maximum, i)));
                editText.setSelection(editText.getText().length());
                break;
        }
    }
}
