// Stand-in for the event-transport library's event-decorating backend; the library can't be had here.
package b0;

public class d_2 {
    public d0.h_2 a(d0.h_2 event) {
        return event;
    }
}
