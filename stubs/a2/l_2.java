// Stand-in for the Firebase heartbeat storage update; Firebase can't be had here.
package a2;

public class l_2 {
    public l_2(n_2 storage, String date) {
    }
}
