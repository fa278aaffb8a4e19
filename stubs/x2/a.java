// Stand-in for the billing library's purchase request; the store can't be had here.
package x2;

public class a {
    public final String productId;
    public final String payload;
    public boolean cutoutModeIsShortEdges;

    public a(String productId, String payload) {
        this.productId = productId;
        this.payload = payload;
    }
}
