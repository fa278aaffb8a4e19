// Stand-in for the Firebase heartbeat storage; Firebase can't be had here.
package a2;

public class n_2 {
    public static String b = "fire-global";
    public Store a;

    public boolean e(String tag, long millis) {
        return false;
    }

    // Formatted date.
    public static String b(long millis) {
        return "";
    }

    public interface Store {
        void a(l_2 edit);
    }
}
