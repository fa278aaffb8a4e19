// Stand-in for the event-transport library's critical-section runner; the library can't be had here.
package k0;

public class i_2 {
    public void f(Object criticalSection) {
    }
}
