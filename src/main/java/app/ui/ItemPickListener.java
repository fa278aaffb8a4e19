package app.ui;

import android.content.DialogInterface;

import ir.qazvinjobs.mobile.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * labels and values are parallel lists indexed by the dialog position which. They must have the
 * same length.
 */
public final class ItemPickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final ArrayList<String> labels;
    public final ArrayList<String> values;
    public final JSONObject item;

    public ItemPickListener(MainActivity activity, ArrayList<String> labels, ArrayList<String> values, JSONObject item) {
        this.activity = activity;
        this.labels = labels;
        this.values = values;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String label = labels.get(which);
        String value = values.get(which);

        // A landline value may carry a "|ext=" suffix. It is opened as a "phone" contact, the
        // extension after a dial pause (","). Other labels pass their value unchanged.
        if ("landline".equals(label)) {
            int pipe = value.indexOf("|ext=");
            this.activity.openContact("phone", pipe >= 0 ? value.substring(0, pipe) + "," + value.substring(pipe + 5) : value, this.item);
        } else {
            this.activity.openContact(label, value, this.item);
        }


    }
}
