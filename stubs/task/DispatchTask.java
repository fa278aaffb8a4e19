// Stand-in for the event-transport library's critical-section step; the library can't be had here.
package task;

public class DispatchTask {
    public DispatchTask(int kind, Object target) {
    }
}
