// Stand-in for the billing library's bound-service connection to the store; the store can't be had here.
package m2;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function0;

public class h_2 implements ServiceConnection, a {
    public WeakReference<s2.c_2> d;
    public WeakReference<Context> e;
    public final Function0 onDisconnect;

    public h_2(Context context, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Function0 onDisconnect) {
        this.onDisconnect = onDisconnect;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Reports success without using the binder, through which the library reaches the store's
        // billing service.
        s2.c_2 callback = d != null ? d.get() : null;
        if (callback != null && callback.a_2 != null) callback.a_2.invoke();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        onDisconnect.invoke();
    }
}
