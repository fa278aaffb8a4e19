// Stand-in for the event-transport library's synchronization guard; the library can't be had here.
package store;

public interface TaskExecutor {
    void execute(Object criticalSection);
}
