// Stand-in for the billing library's store errors (1 not installed, 2 version not supported); the store can't be had here.
package m1;

public class b_2 extends Exception {
    public final int code;

    public b_2(int code) {
        super(code == 2 ? "Bazaar version is not supported" : "Bazaar is not installed");
        this.code = code;
    }
}
