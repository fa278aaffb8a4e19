// Stand-in for the billing library's connection; the store can't be had here.
package l2;

import android.content.Context;
import android.content.ServiceConnection;

public class d_2 {
    // The connection callback.
    public s2.c_2 a;
    // The communicator of the connection being made, null until connect picks one.
    public m2.a c;
    public final Context d;
    // Opaque inputs of the real service and receiver connections; unused here.
    public Object e, f, g, h, i, j;

    public d_2(Context context) {
        this.d = context;
    }

    public void stopConnection() {
        if (c instanceof ServiceConnection) {
            try {
                d.unbindService((ServiceConnection) c);
            } catch (RuntimeException ignored) {
            }
        }
        c = null;
    }

    // The store's service went away: report "disconnected".
    public void disconnect() {
        c = null;
        if (a != null && a.c != null) a.c.invoke();
    }
}
