// Stand-in for the event-transport library's event store; the library can't be had here.
package store;

public interface EventStore {
}
