// Stand-in for the event-transport library's event; the library can't be had here.
package d0;

import java.util.HashMap;

public class h_2 {
    public h_2(String transportName, Integer code, l_2 encodedPayload, Long eventMillis, Long uptimeMillis, HashMap autoMetadata) {
    }
}
