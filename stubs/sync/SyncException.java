// Stand-in for the event-transport library's synchronization failure; the library can't be had here.
package sync;

public class SyncException extends RuntimeException {
}
