/*
 * Bridges Bazaar purchase queries to ad verification. Mode 1 configures a purchased-products
 * callback so that its success handler is a new mode-2 mapper with the same owner. Mode 2 keeps
 * only the two ad products and, for each one, looks up a payload reflectively and asks the owner
 * to verify it. Mode 0 is a failure handler that resets the owner's disposed flag.
 */
package app.ui;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Function1 with three behaviours chosen by mode. Every mode returns Unit.INSTANCE.
 */
public final class PurchaseMapper implements Function1 {
    /**
     * Mode 0 handles a failure, mode 1 wires the query callbacks, and any other value maps a
     * purchase list.
     */
    public final int mode;
    public final BazaarBillingManager owner;

    public PurchaseMapper(BazaarBillingManager owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0:
                {
                    BazaarBillingManager owner = this.owner;
                    Intrinsics.checkNotNullParameter((Throwable) value, "it");
                    // The throwable is only null-checked; its content is never read.
                    owner.disposed = false;
                    break;
                }
            case 1:
                {
                    BazaarBillingManager owner = this.owner;
                    billing.PurchasedProductsCallback receiver = (billing.PurchasedProductsCallback) value;
                    Intrinsics.checkNotNullParameter(receiver, "$this$getPurchasedProducts");
                    // Success is routed to a mode-2 mapper, so the returned purchase list lands in
                    // the default branch below.
                    receiver.onSuccess = new PurchaseMapper(owner, 2);
                    receiver.onFailure = new listeners.ConsumeListener(4);
                    break;
                }
            default:
                {
                    BazaarBillingManager owner = this.owner;
                    Iterable purchases = (List) value;
                    Intrinsics.checkNotNullParameter(purchases, "purchases");
                    ArrayList list = new ArrayList<>();
                    for (Object item : purchases) {
                        Object purchaseRef;
                        Object purchaseObj = purchaseRef = item;
                        purchases.PurchaseRecord purchase = (purchases.PurchaseRecord) purchaseRef;
                        // Only purchases with productId "ad_bump" or "ad_featured" are kept. For
                        // example, a list holding "ad_bump", another product and "ad_featured"
                        // leaves two entries.
                        if (!purchase.productId.equals("ad_bump") && !purchase.productId.equals("ad_featured")) {
                            continue;
                        }
                        list.add(purchaseObj);
                    }
                    Iterator iterator2 = list.iterator();
                    while (iterator2.hasNext()) {
                        Object item = iterator2.next();
                        purchases.PurchaseRecord purchase = (purchases.PurchaseRecord) item;
                        // The payload getter is looked up reflectively under either of its known names.
                        Iterator iterator = ArraysKt.asList(new String[]{"getDeveloperPayload", "getPayload"}).iterator();
                        while (true) {
                            String payload;
                            if (iterator.hasNext()) {
                                String methodName = (String) iterator.next();
                                try {
                                    // getMethods includes inherited public methods. The first
                                    // method with a matching name and no parameters is used; if
                                    // none matches, method stays null.
                                    Method[] methods = purchase.getClass().getMethods();
                                    Intrinsics.checkNotNullExpressionValue(methods, "getMethods(...)");
                                    int length = methods.length;
                                    int methodIndex = 0;
                                    Object result;
                                    Method method;
                                    while (true) {
                                        result = null;
                                        if (methodIndex >= length) {
                                            method = null;
                                            break;
                                        }
                                        method = methods[methodIndex];
                                        if (Intrinsics.areEqual(method.getName(),
                                                methodName) && method.getParameterTypes().length == 0) {
                                            break;
                                        }
                                        methodIndex++;
                                    }
                                    if (method != null) {
                                        // A null argument array calls the method with no
                                        // arguments.
                                        result = method.invoke(purchase, null);
                                    }
                                    // A missing method, a non-String or blank result, or any
                                    // thrown exception moves on to the next name. For example, if
                                    // getDeveloperPayload returns "" and getPayload returns "abc",
                                    // the payload becomes "abc".
                                    if (!(result instanceof String) || StringsKt.isBlank((CharSequence) result)) {
                                        continue;
                                    }
                                    payload = (String) result;
                                } catch (Throwable exception) {
                                    continue;
                                }
                            } else {
                                // If neither name gives a payload, it becomes empty, and the blank
                                // check below then skips verification for this purchase.
                                payload = "";
                            }
                            if (!StringsKt.isBlank(payload)) {
                                // The product id, token, payload and order id are passed together
                                // with an ActionTask bound to this purchase and a ConsumeListener.
                                owner.verifyPurchase(purchase.productId, purchase.purchaseToken, payload, purchase.orderId, new ActionTask(0, owner, purchase), new listeners.ConsumeListener(1));
                            }
                            // This break ends the name loop after the first usable payload, or
                            // once the names run out.
                            break;
                        }
                    }
                    return Unit.INSTANCE;
                }
        }
        // Modes 0 and 1 break out of the switch to here.
        return Unit.INSTANCE;
    }
}
