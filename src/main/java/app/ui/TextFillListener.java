/*
 * Writes a fixed string into an EditText on click, either replacing its contents or appending to
 * them.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

public final class TextFillListener implements View.OnClickListener {
    public final int kind; // 0-2 replace the text, others append it

    public final EditText editText;
    public final String text;

    public TextFillListener(EditText editText, String text, int kind) {
        this.kind = kind;
        this.editText = editText;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                // Kinds 0, 1 and 2 all replace the field's whole text with the stored string.
                this.editText.setText(this.text);
                break;

            case 1:
                this.editText.setText(this.text);
                break;

            case 2:
                this.editText.setText(this.text);
                break;

            default:
                // Append mode trims the current text, joins the new text with an Arabic comma and
                // a space, and moves the cursor to the end; for example, current text "a " plus
                // "b" gives "a، b", and empty current text gives just "b".
                String current = this.editText.getText().toString().trim();

                if (!current.isEmpty()) {
                    current = current + "، " + this.text;
                } else {
                    current = this.text;
                }

                this.editText.setText(current);
                this.editText.setSelection(this.editText.getText().length());
                break;
        }
    }
}
