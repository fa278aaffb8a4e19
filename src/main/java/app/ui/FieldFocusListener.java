package app.ui;

import android.content.Context;
import android.view.View;

/**
 * Brings a focused input field into view above the keyboard.
 */
public final class FieldFocusListener implements View.OnFocusChangeListener {
    public final Context context;

    public FieldFocusListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Posted, so the request runs after the focus change has been laid out.
        if (hasFocus) {
            view.post(new RunnableTask(view, this.context));
        }
    }
}
