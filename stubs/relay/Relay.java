// Stand-in for the androidx activity-result callback; androidx can't be had here.
package relay;

public interface Relay {
    void deliver(Object result);
}
