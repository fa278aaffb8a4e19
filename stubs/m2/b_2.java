// Stand-in for the billing library's listener for the store's broadcast replies; the store can't be had here.
package m2;

public class b_2 {
    public final d_2 connection;

    public b_2(d_2 connection) {
        this.connection = connection;
    }
}
