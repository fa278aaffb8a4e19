// Stand-in for the billing library's manifest receiver of the store's replies; the store can't be had here.
package ir.cafebazaar.poolakey.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingReceiver extends BroadcastReceiver {
    // Guards b.
    public static final Object a = new Object();
    // Connections waiting for the store's reply.
    public static final List<m2.b_2> b = new ArrayList<>();

    // No store sends replies here, so there is nothing to hand on.
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
