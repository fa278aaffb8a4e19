/*
 * A click handler that dismisses an AlertDialog in mode 0, or clears an EditText in any other
 * mode. The target is cast without a check, so its type must match the mode.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class DismissOrClearListener implements View.OnClickListener {
	public final int mode;
	public final KeyEvent.Callback target;

	public DismissOrClearListener(final KeyEvent.Callback target, final int mode) { this.mode = mode; this.target = target; }

    public void onClick(final View view) {
		switch (this.mode) {
			default: {
				final EditText editText = (EditText)this.target;
				editText.setText("");
				return;
			}

			case 0: {
				final AlertDialog alertDialog = (AlertDialog)this.target;
				alertDialog.dismiss();
				return;
			}
		}
    }
}
