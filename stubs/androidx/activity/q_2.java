// Stand-in for the androidx back dispatcher's back-invoked callback; androidx can't be had here.
package androidx.activity;

public class q_2 {
    public void a() {
    }
}
