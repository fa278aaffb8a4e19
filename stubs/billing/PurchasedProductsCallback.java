// Stand-in for the billing library's purchased-products query handlers; the store can't be had here.
package billing;

import kotlin.jvm.functions.Function1;

public class PurchasedProductsCallback {
    public Function1 onSuccess;
    public Function1 onFailure;
}
