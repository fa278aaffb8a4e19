// Stand-in for the billing library's communicator (query and consume); the store can't be had here.
package m2;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public interface a {
    // Purchased products: the purchases a test marked paid, until consumed.
    default void b(Function1 configurator) {
        billing.PurchasedProductsCallback callback = new billing.PurchasedProductsCallback();
        configurator.invoke(callback);
        ArrayList<purchases.PurchaseRecord> purchased;
        synchronized (purchases.PurchaseRecord.PAID) {
            // Answers from PAID, not from the store, so results come synchronously on the calling
            // thread.
            purchased = new ArrayList<>(purchases.PurchaseRecord.PAID);
        }
        if (callback.onSuccess != null) callback.onSuccess.invoke(purchased);
    }

    // Consume: only a paid purchase can be consumed.
    default void c(String purchaseToken, Function1 configurator) {
        billing.ConsumeParams params = new billing.ConsumeParams();
        configurator.invoke(params);
        if (purchases.PurchaseRecord.consume(purchaseToken)) {
            if (params.onSuccess != null) params.onSuccess.invoke();
        } else if (params.onError != null) {
            params.onError.invoke(new IllegalStateException("billing: no such purchase to consume"));
        }
    }
}
