/*
 * Runnable that applies a stored string to the activity in one of four ways chosen by action: open
 * it as a URL, show it as a message, put it in the search field and search by it, or search with
 * it as the second search argument. Both search cases pass 0, an empty string and "newest" for the
 * remaining arguments.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import ir.qazvinjobs.mobile.MainActivity;

public final class ActionRunnable2 implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final String value;

    public ActionRunnable2(MainActivity mainActivity, String value, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        String value = this.value;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                mainActivity.openUrl(value);
                return;
            case 1:
                mainActivity.showMessage(value);
                return;
            case 2:
                // The field is found by its tag; if no EditText carries search_input, nothing
                // runs, not even the search.
                View searchView = mainActivity.contentRoot.findViewWithTag("search_input");
                if (searchView instanceof EditText) {
                    EditText editText = (EditText) searchView;
                    String query = this.value;
                    editText.setText(query);
                    mainActivity.search(query, "", 0, "", "newest");
                    return;
                }
                return;
            default:
                mainActivity.search("", this.value, 0, "", "newest");
                return;
        }
    }
}
