// Stand-in for the Firebase scheduled-task holder; Firebase can't be had here.
package work;

public class FutureHolder {
    public Object future;

    public void fail(Exception exception) {
    }
}
