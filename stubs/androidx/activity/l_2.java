// Stand-in for the androidx base activity (ComponentActivity); androidx can't be had here.
package androidx.activity;

import android.app.Activity;

public class l_2 extends Activity {
    public static int q;
    // The lifecycle registry.
    public final androidx.lifecycle.LifecycleRegistry a_2 = new androidx.lifecycle.LifecycleRegistry();
    // The activity-result registry.
    public final j_2 h = new j_2();
}
