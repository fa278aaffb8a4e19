// Stand-in for the androidx activity-result registry's callback entry; androidx can't be had here.
package registry;

public class CallbackEntry {
    public relay.Relay callback;
}
