// Stand-in for the Firebase thread factory's per-thread settings; Firebase can't be had here.
package threading;

import android.os.StrictMode;

public class ThreadSettings {
    public int priority;
    public StrictMode.ThreadPolicy threadPolicy;
}
