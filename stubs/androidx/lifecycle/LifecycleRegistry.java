// Stand-in for the androidx lifecycle registry of the base activity; androidx can't be had here.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry {
    public final List<Object> observers = new ArrayList<>();

    // Add an observer.
    public void a(Object observer) {
        // Only stores the observer; no lifecycle events are replayed to it.
        observers.add(observer);
    }
}
