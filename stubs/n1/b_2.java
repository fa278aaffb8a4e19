// Stand-in for the billing library's "store app is installed" check; the store can't be had here.
package n1;

import android.content.Context;

public class b_2 {
    // No store here: usable only while a test has marked a purchase paid.
    public static boolean D(Context context) {
        return !purchases.PurchaseRecord.PAID.isEmpty();
    }
}
