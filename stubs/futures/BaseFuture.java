// Stand-in for the futures library's settable future; that library can't be had here.
package futures;

public class BaseFuture {
    public static final Object NULL_VALUE = new Object();
    public static final Helper HELPER = new Helper();
    public Object value;

    /**
     * Wakes no waiters and runs no listeners, unlike the real future.
     */
    public static void complete(BaseFuture future) {
    }

    public static class Helper {
        public boolean casValue(BaseFuture future, Object expect, Object update) {
            synchronized (future) {
                if (future.value != expect) return false;
                future.value = update;
                return true;
            }
        }
    }
}
