// Stand-in for the billing library's broadcast connection to the store; the store can't be had here.
package m2;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class d_2 implements a {
    public WeakReference<s2.c_2> c;
    public WeakReference<Context> d;
    public b_2 e;

    public d_2(Object p1, Object p2) {
    }

    public Intent e() {
        return new Intent();
    }

    // No store is here to answer, so nothing is sent.
    public void f(Intent intent) {
    }
}
