// Stand-in for the event-transport library's store cleanup step; the library can't be had here.
package tasks;

public class StoreTask {
    public StoreTask(int kind, store.EventStore store) {
    }
}
