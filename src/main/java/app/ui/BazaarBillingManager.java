/*
 * Connects the app to the store app's in-app billing service and sends purchase data to the app's
 * own server for checking. The constructor builds one connector and calls connect at once. Each
 * later connect call first invokes the d action of the previous client. It then wires fresh
 * handlers onto a new s2.c_2, tries a bound service, and falls back to a broadcast receiver. The
 * client wired last is kept in billingClient. verifyPurchase does not touch the connection and
 * posts the purchase fields through the ApiClient.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import ir.cafebazaar.poolakey.receiver.BillingReceiver;
import ir.qazvinjobs.mobile.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Collection;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class BazaarBillingManager {
    public final MainActivity activity;
    /**
     * Only verifyPurchase uses this, to post to the server.
     */
    public final ApiClient listener;
    /**
     * Built once in the constructor and reused by every connect call, which reads its c field as
     * the l2.d_2 connection.
     */
    public final j2.c_2 connector;
    /**
     * Replaced at the end of each connect pass; the next connect invokes its d action before
     * wiring a new client.
     */
    public s2.c_2 billingClient;
    /**
     * When true, connect skips all wiring and only runs the action it was given; volatile so a
     * value written on another thread is seen.
     */
    public volatile boolean disposed;

    public BazaarBillingManager(MainActivity mainActivity, ApiClient apiClient) {
        this.activity = mainActivity;
        this.listener = apiClient;
        t2.b_2 bazaarNetworkProvider = new t2.b_2();
        t2.a configuration = new t2.a(bazaarNetworkProvider);
        this.connector = new j2.c_2(mainActivity, configuration);
        // With no action, failures on this first connection reach the PurchaseMapper handler,
        // because the override for a waiting purchase is skipped.
        this.connect(null);
    }

    /**
     * Builds user-facing error text. The match is case-sensitive: a message containing Bazaar, the
     * Persian store name or billing is dropped, and a fixed hint to install the store app and sign
     * in is appended instead. Otherwise a null or blank message returns base alone, while base
     * "Payment failed" with message "timeout" gives "Payment failed\ntimeout".
     */
    public static String formatErrorMessage(String base, Throwable error) {
        String message;
        if (error != null) {
            message = error.getMessage();
        } else {
            message = null;
        }
        if (message == null) {
            message = "";
        }
        if (!StringsKt.contains(message, "Bazaar", false) && !StringsKt.contains(message, "بازار", false) && !StringsKt.contains(message, "billing", false)) {
            if (StringsKt.isBlank(message)) {
                return base;
            }
            return base + "\n" + message;
        }
        return base.concat(" مطمئن شوید کافه‌بازار روی گوشی نصب و وارد حساب شده است.");
    }

    /**
     * When disposed, preDisconnectAction runs at once and nothing else happens. Otherwise it is
     * wrapped in an ActionTask on the new client's a_2 slot, and its callback gets failures. Order
     * matters: drop the old client, wire handlers, register the client on the connection, then
     * bind or fall back.
     */
    public final void connect(PurchaseTask preDisconnectAction) {
        if (this.disposed) {
            if (preDisconnectAction != null) {
                preDisconnectAction.invoke();
            }
            return;
        }
        // Anything the old client's d action throws is ignored, so a broken earlier connection
        // cannot block a reconnect.
        try {
            s2.c_2 previousClient = this.billingClient;
            if (previousClient != null) {
                previousClient.d.invoke();
            }
        } catch (Throwable ignored) {
        }
        j2.c_2 payment = this.connector;
        l2.d_2 connection = (l2.d_2) payment.c;
        // The new client receives a reference to the connection's stopConnection method.
        s2.c_2 callback = new s2.c_2(new l2.c_2(0, connection, l2.d_2.class, "stopConnection", "stopConnection()V", 0, 0, 0));
        ActionTask actionTask = new ActionTask(2, this, preDisconnectAction);
        callback.a_2 = new n2.b_2(5, callback, actionTask);
        PurchaseMapper purchaseMapper = new PurchaseMapper(this, 0);
        callback.b = new l2.a(2, callback, purchaseMapper);
        // A purchase waiting on this connection must hear that it failed, or its progress dialog stays open.
        if (preDisconnectAction != null) callback.b = new l2.a(2, callback, new ErrorMessageHandler(preDisconnectAction.callback, this, 0));
        DeferredAction2 deferredAction = new DeferredAction2(1, this);
        callback.c = new n2.b_2(6, callback, deferredAction);
        // Must happen before the connections are built below, since they read connection.a and
        // throw if it is null.
        connection.a = callback;
        Context context;
        // This object is the ServiceConnection handed to bindService. chosenConnection starts as
        // the receiver fallback and switches to this only if binding succeeds.
        m2.h_2 serviceConnection = new m2.h_2(context = connection.d, connection.j, connection.f, connection.e, connection.g, connection.h, connection.i,
                new l2.c_2(0, connection, l2.d_2.class, "disconnect", "disconnect()V", 0, 0, 1));
        m2.d_2 receiverConnection = new m2.d_2(connection.e, connection.g);
        m2.a chosenConnection = receiverConnection;
        Context bindContext = connection.d;
        s2.c_2 registeredCallback = connection.a;
        if (registeredCallback == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        // Weak references let the callback and Context be released even while the connection
        // object lives on.
        serviceConnection.d = new WeakReference<>(registeredCallback);
        serviceConnection.e = new WeakReference<>(bindContext);
        // Explicit intent naming the store app's billing service by action, package and class.
        Intent intent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
        intent.setPackage("com.farsitel.bazaar");
        intent.setClassName("com.farsitel.bazaar", "com.farsitel.bazaar.inappbilling.service.InAppBillingService");
        // Flag 0 finds enabled services only. The 512 query, named by its check message, also
        // counts disabled ones, so m1.b_2(1) goes to the b handler only when no matching service
        // exists at all.
        Collection services = context.getPackageManager().queryIntentServices(intent, 0);
        Intrinsics.checkNotNullExpressionValue(services, "context.packageManager.q\u2026IntentServices(intent, 0)");
        PackageInfo info = null;
        if (services.isEmpty()) {
            Collection disabledServices = context.getPackageManager().queryIntentServices(intent, 512);
            Intrinsics.checkNotNullExpressionValue(disabledServices, "context.packageManager\n \u2026ATCH_DISABLED_COMPONENTS)");
            if (disabledServices.isEmpty()) {
                ((Function1) registeredCallback.b).invoke(new m1.b_2(1));
                intent = null;
            }
        }
        boolean isServiceAvailable;
        if (intent != null) {
            // The bind context must also pass n1.b_2.D; if it fails, the same m1.b_2(1) is
            // reported and binding is skipped.
            if (!n1.b_2.D(bindContext)) {
                ((Function1) registeredCallback.b).invoke(new m1.b_2(1));
                intent = null;
            }
            if (intent != null) {
                try {
                    // Flag 1 is Context.BIND_AUTO_CREATE. A SecurityException goes to the b
                    // handler and counts as not bound.
                    isServiceAvailable = bindContext.bindService(intent, serviceConnection, 1);
                } catch (SecurityException t) {
                    ((Function1) registeredCallback.b).invoke(t);
                    isServiceAvailable = false;
                }
            } else {
                isServiceAvailable = false;
            }
        } else {
            isServiceAvailable = false;
        }
        // A false result from any step above sends control to the receiver fallback.
        if (isServiceAvailable) {
            chosenConnection = serviceConnection;
        } else {
            Context context2 = connection.d;
            s2.c_2 receiverCallback = connection.a;
            if (receiverCallback == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            receiverConnection.c = new WeakReference<>(receiverCallback);
            receiverConnection.d = new WeakReference<>(context2);
            // The fallback acts only if n1.b_2.D passes. A missing package leaves info null and
            // versionCode 0.
            if (n1.b_2.D(context2)) {
                try {
                    info = context2.getPackageManager().getPackageInfo("com.farsitel.bazaar", 0);
                } catch (Exception ignored) {
                }
                long versionCode;
                if (info != null) {
                    // getLongVersionCode exists from API 28; older devices read the int field.
                    if (Build.VERSION.SDK_INT >= 28) {
                        versionCode = info.getLongVersionCode();
                    } else {
                        versionCode = info.versionCode;
                    }
                } else {
                    versionCode = 0L;
                }
                // Example: 801302 registers the receiver and sends the billingSupport intent.
                // 801301 or any smaller positive code reports m1.b_2(2), and 0 reports nothing.
                if (versionCode > 801301) {
                    m2.b_2 supportReceiver = receiverConnection.e = new m2.b_2(receiverConnection);
                    synchronized (BillingReceiver.a) {
                        BillingReceiver.b.add(supportReceiver);
                    }
                    Intent billingSupportIntent = receiverConnection.e();
                    billingSupportIntent.setAction("com.farsitel.bazaar.billingSupport");
                    receiverConnection.f(billingSupportIntent);
                } else if (versionCode > 0L) {
                    ((Function1) receiverCallback.b).invoke(new m1.b_2(2));
                }
            }
        }
        // The chosen connection is stored even when the fallback did nothing, and billingClient
        // then points at the client built in this call.
        connection.c = chosenConnection;
        s2.c_2 connectedCallback = connection.a;
        if (connectedCallback == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        this.billingClient = connectedCallback;
    }

    /**
     * Posts the four purchase fields as JSON. onSuccess and onError run inside ResponseHandler3,
     * not here. Under org.json, a null argument removes its key, so the body then lacks that
     * field.
     */
    public final void verifyPurchase(String sku, String purchaseToken, String developerPayload, String orderId, Function0 onSuccess, Function1 onError) {
        try {
            JSONObject body = new JSONObject().put("product_id", sku).put("purchase_token", purchaseToken).put("developer_payload", developerPayload).put("order_id", orderId);
            this.listener.post("billing/bazaar/verify", body, new ResponseHandler3(0, onSuccess, onError));
        } catch (Throwable error) {
            // Any throwable from building or posting, such as a JSONException from put, leaves
            // unchanged through sneakyThrow, with no throws clause needed.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates as is. T is
        // inferred as RuntimeException at the call site, and no value is ever returned.
        throw (T) thrown;
    }
}
