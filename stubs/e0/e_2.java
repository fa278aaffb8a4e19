// Stand-in for the event-transport library's backend; the library can't be had here.
package e0;

public interface e_2 {
}
