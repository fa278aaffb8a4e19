// Stand-in for the event-transport library's transport context; the library can't be had here.
package transport;

public class TransportTarget {
}
