// Stand-in for the event-transport library's backend registry; the library can't be had here.
package e0;

public interface BackendRegistry {
    // The backend of that name, or null.
    e_2 a(String name);
}
