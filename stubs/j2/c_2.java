// Stand-in for the app store's billing client (payment facade); the store can't be had here.
package j2;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public class c_2 {
    // The billing connection.
    public final l2.d_2 c;

    public c_2(Context context, t2.a configuration) {
        this.c = new l2.d_2(context);
    }

    // Purchase: only a purchase a test marked paid succeeds; otherwise the payment page cannot open.
    public void x(Object registry, x2.a request, Function1 configurator) {
        // Never opens a store page, unlike the real purchase flow, which launches the payment
        // activity.
        s2.e_2 callback = new s2.e_2();
        configurator.invoke(callback);
        purchases.PurchaseRecord purchase = purchases.PurchaseRecord.paidFor(request.productId);
        if (purchase == null) {
            if (callback.e != null) callback.e.invoke(new m1.b_2(1));
            return;
        }
        if (purchase.payload == null) purchase.payload = request.payload;
        if (callback.d != null) callback.d.invoke();
        if (callback.a_2 != null) callback.a_2.invoke(purchase);
    }
}
