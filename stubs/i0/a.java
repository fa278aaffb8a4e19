// Stand-in for the event-transport library's event-persisting step; the library can't be had here.
package i0;

public class a {
    public a(b_2 scheduler, d0.i_2 context, d0.h_2 event, int kind) {
    }
}
