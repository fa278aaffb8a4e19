/*
 * Handles a tap on a job action button. In list mode, a user whose role is anything but employer
 * opens the apply form for the job's id. Employers, and every tap outside list mode, toggle the
 * job's saved state, with the tapped button passed along.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

public final class JobActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean listMode;
    public final JSONObject item;
    public final Button button;

    public JobActionClickListener(MainActivity activity, boolean listMode, JSONObject item, Button button) {
        this.activity = activity;
        this.listMode = listMode;
        this.item = item;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        MainActivity self = activity;
        JSONObject data = item;
        if (listMode) {
            if (!"employer".equals(self.role)) {
                self.openApplyForm(data.optInt("id"), data);
                return;
            }
        }
        // optInt returns 0 when the item has no numeric id, and that 0 is passed on unchanged.
        self.toggleSavedJob(data.optInt("id"), button);
    }
}
