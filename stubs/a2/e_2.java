// Stand-in for the Firebase heartbeat controller; Firebase can't be had here.
package a2;

public class e_2 implements h_2 {
    // Provides the heartbeat storage.
    public c2.a a_2;
}
