// Stand-in for the Firebase heartbeat code helper; Firebase can't be had here.
package r;

public class h_2 {
    public static int b(int heartBeat) {
        return heartBeat;
    }
}
