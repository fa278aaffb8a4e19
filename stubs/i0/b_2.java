// Stand-in for the event-transport library's event scheduler; the library can't be had here.
package i0;

import java.util.logging.Logger;

public class b_2 {
    public static final Logger f = Logger.getLogger("DefaultScheduler");
    public e0.BackendRegistry c;
    // The critical-section runner.
    public Object e;
}
