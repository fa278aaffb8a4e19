/*
 * Two click behaviors share one listener, picked by the constructor that ran and kept in mode.
 * Mode 0 toggles a text view between a capped line count with an end ellipsis and no cap, and
 * relabels a button to match. Mode 1 reads a time typed into an input and opens a 24-hour time
 * picker seeded from it. The fields are reused across modes: target is the text view or the
 * activity, view is the button or the input, and limit is the line cap or the default hour.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExpandCollapseListener implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback target;
    public final int limit;
    public final TextView view;

    public ExpandCollapseListener(TextView content, int maxLines, Button toggleButton) {
        this.mode = 0;
        this.target = content;
        this.limit = maxLines;
        this.view = toggleButton;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                TextView content = (TextView) target;
                TextView toggleButton = this.view;
                // The text counts as collapsed while its cap is at or below limit. With limit 3, a
                // cap of 3 expands to Integer.MAX_VALUE, and the next click sees that value above
                // 3 and collapses back.
                boolean expand = content.getMaxLines() <= limit;
                content.setMaxLines(expand ? Integer.MAX_VALUE : limit);
                content.setEllipsize(expand ? null : TextUtils.TruncateAt.END);
                toggleButton.setText(expand ? "\u0646\u0645\u0627\u06cc\u0634 \u06a9\u0645\u062a\u0631" : "\u0645\u0634\u0627\u0647\u062f\u0647 \u0628\u06cc\u0634\u062a\u0631");
                return;
            default:
                MainActivity activity = (MainActivity) target;
                EditText input = (EditText) this.view;
                String raw = input.getText().toString().trim();
                // Accepts hours 0 to 23 with an optional leading digit and two-digit minutes.
                // "7:05" gives hour 7 and minute 5, while "24:00" or an empty input keeps the
                // default hour and minute 0.
                Matcher matcher = Pattern.compile("^([01]?\\d|2[0-3]):([0-5]\\d)$").matcher(raw);
                int hour = limit;
                int minute = 0;
                if (matcher.matches()) {
                    try {
                        hour = Integer.parseInt(matcher.group(1));
                        minute = Integer.parseInt(matcher.group(2));
                    } catch (Exception ignored) {}
                }
                // The chosen time goes to a TimePickerTarget built around the same input, and the
                // final true selects the 24-hour view.
                TimePickerDialog dialog = new TimePickerDialog(activity,
                        new TimePickerTarget(input),
                        hour, minute, true);
                dialog.setTitle("\u0627\u0646\u062a\u062e\u0627\u0628 \u0633\u0627\u0639\u062a");
                dialog.show();
                return;
        }
    }

    // Constructor for case 1 (time picker); defaultHour is used when the input holds no valid time
    public ExpandCollapseListener(MainActivity activity, EditText input, int defaultHour) {
        this.mode = 1;
        this.target = activity;
        this.view = input;
        this.limit = defaultHour;
    }
}
