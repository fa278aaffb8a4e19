// Stand-in for the androidx activity-result registry's synchronous-result dispatch; androidx can't be had here.
package results;

public class PendingDispatch {
    public Dispatcher dispatcher;

    public interface Dispatcher {
        void dispatch(int requestCode, Object result);
    }
}
