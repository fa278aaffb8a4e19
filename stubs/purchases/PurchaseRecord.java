// Stand-in for the billing library's purchase info (one bought product); the store can't be had here.
package purchases;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseRecord {
    /**
     * Test hook: the purchases a test marks paid. Nothing else adds to it, so without a test every
     * purchase fails to start and every purchased-products query is empty. A purchase stays here
     * until it is consumed.
     */
    public static final List<PurchaseRecord> PAID = Collections.synchronizedList(new ArrayList<>());

    public final String productId;
    public final String orderId;
    public final String purchaseToken;
    // The developer payload; the store records the purchase request's payload when none is set.
    public String payload;

    public PurchaseRecord(String productId, String orderId, String purchaseToken) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getPayload() {
        return payload;
    }

    // The paid purchase of productId, or null.
    public static PurchaseRecord paidFor(String productId) {
        synchronized (PAID) {
            for (PurchaseRecord purchase : PAID) {
                if (purchase.productId.equals(productId)) return purchase;
            }
            return null;
        }
    }

    // Consuming removes the paid purchase; false when no paid purchase has this token.
    public static boolean consume(String purchaseToken) {
        synchronized (PAID) {
            for (PurchaseRecord purchase : PAID) {
                if (purchase.purchaseToken.equals(purchaseToken)) return PAID.remove(purchase);
            }
            return false;
        }
    }
}
