// Stand-in for the androidx lifecycle observer that registers the back invoker; androidx can't be had here.
package androidx.activity;

public class f_2 {
    public final s_2 dispatcher;
    public final l_2 activity;

    public f_2(s_2 dispatcher, l_2 activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }
}
