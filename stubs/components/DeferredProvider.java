// Stand-in for the Firebase components' deferred provider; Firebase can't be had here.
package components;

public class DeferredProvider {
    public static final providers.ValueProvider EMPTY = () -> null;
    public providers.ValueProvider delegate = EMPTY;
    public com.google.firebase.messaging.j_2 pendingHandler;
}
