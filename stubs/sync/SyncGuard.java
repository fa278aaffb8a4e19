// Stand-in for the event-transport library's synchronization guard; the library can't be had here.
package sync;

public class SyncGuard {
}
