/*
 * Fills an EditText with the time picked in a time-picker dialog, written as zero-padded 24-hour
 * HH:mm.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Locale;

public final class TimePickerTarget implements TimePickerDialog.OnTimeSetListener {
    public final EditText target;

    public TimePickerTarget(EditText target) {
        this.target = target;
    }

    @Override
    public final void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
        if (target != null) {
            // Locale.US keeps the digits ASCII. For example, hour 9 and minute 5 become "09:05".
            target.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
        }
    }
}
