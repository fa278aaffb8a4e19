// Stand-in for the event-transport library's synchronization guard; the library can't be had here.
package executor;

public interface TaskExecutor {
    void execute(Object criticalSection);
}
