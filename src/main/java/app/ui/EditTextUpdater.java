/*
 * Writes a chosen text into an edit field when a dialog button is clicked, then moves the cursor
 * to the end. Modes 0 and 1 replace the content, and other modes append the text after a blank
 * line.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

public final class EditTextUpdater implements DialogInterface.OnClickListener {
	public final int mode;
	public final EditText field;
	public final String text;

	public EditTextUpdater(EditText field, String text, int mode) {
		this.mode = mode;
		this.field = field;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0: {
			field.setText(text);
			field.setSelection(field.length());
		}
		return;
		case 1: {
			field.setText(text);
			field.setSelection(field.length());
		}
		return;
		default: {
			field.append("\n\n" + text);
			field.setSelection(field.length());
		}
		return;
		}
	}
}
