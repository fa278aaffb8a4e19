/*
 * Serves as a download callback that reports results through the activity's message display, and
 * drives three purchase requests over a raw binder interface. Each request method reads productId
 * and payload from the object in purchaseCall.b, writes them into a Parcel, calls transact on the
 * proxy's remote binder and unpacks an optional reply Bundle. A nonzero RESPONSE_CODE is reported
 * as BillingError(4) through a new s2.e_2 that the purchase callback from purchaseCall.c fills in
 * first. A BUY_INTENT is launched through a launcher taken from purchaseCall, and a successful
 * Bundle without one triggers onMissingIntent. The three methods differ in transaction code, the
 * arguments written, and the launcher and intent type used.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import billingservice.BillingService;
import billingservice.BillingServiceProxy;
import billingservice.BillingServiceStub;

import com.google.firebase.messaging.a0_2;

import errors.BillingError;

import ir.qazvinjobs.mobile.MainActivity;

import java.io.File;

import launcher.IntentLauncher;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class BillingCallbackHandler implements DownloadCallback {
    /**
     * Supplies the package name sent with each request and the message display used by both
     * download callbacks.
     */
    public final MainActivity activity;

    public BillingCallbackHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloaded(File file, Uri uri, JSONObject response) {
        // Ignores file, uri and response and always shows the same fixed success text.
        activity.showMessage("رزومه حرفه‌ای یک‌صفحه‌ای با هوش مصنوعی ساخته و به پرونده شما اضافه شد ✓");
    }

    @Override
    public void onFailed(String error) {
        // The error string is shown exactly as given, with no prefix added here.
        activity.showMessage(error);
    }

    /**
     * Sends transaction 3 with the package name, product id, the type string "inapp" and the
     * payload, and expects a PendingIntent under BUY_INTENT; a RemoteException from transact or
     * readException reaches the caller.
     */
    public void requestPurchase(a0_2 purchaseCall, BillingService service, Function0 onMissingIntent) throws RemoteException {
        x2.a purchaseRequest = (x2.a) purchaseCall.b;
        PurchaseCallback purchaseCallback = (PurchaseCallback) purchaseCall.c;
        String packageName = activity.getPackageName();
        String productId = purchaseRequest.productId;
        String payload = purchaseRequest.payload;
        BillingServiceProxy serviceProxy = (BillingServiceProxy) service;
        // Both parcels come from the pool and are recycled in the finally block, so they are
        // returned even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle bundle = null;
        try {
            // The token goes first so the receiving stub can check the interface, and the fields
            // after it must stay in the order the remote side reads them.
            data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
            data.writeInt(3);
            data.writeString(packageName);
            data.writeString(productId);
            data.writeString("inapp");
            data.writeString(payload);
            if (!serviceProxy.remote.transact(3, data, reply, 0)) {
                int i = BillingServiceStub.defaultCode;
            }
            // Rethrows an exception the remote side wrote into the reply, before any result is
            // read.
            reply.readException();
            // A leading int says whether a Bundle follows; zero leaves bundle null, and the method
            // then returns without any callback or onMissingIntent.
            if (reply.readInt() != 0) {
                bundle = Bundle.CREATOR.createFromParcel(reply);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        if (bundle != null) {
            Object responseCode = bundle.get("RESPONSE_CODE");
            // areEqual compares with equals against a boxed Integer 0, so a missing code or a zero
            // of another boxed type counts as failure. Example: RESPONSE_CODE 7 passes
            // BillingError(4) on, then clears bundle so neither a launch nor onMissingIntent
            // follows.
            if (!Intrinsics.areEqual(responseCode, 0)) {
                s2.e_2 callbackBuilder = new s2.e_2();
                // The purchase callback fills in the builder first; only after that is its e
                // member read and called.
                purchaseCallback.invoke(callbackBuilder);
                callbackBuilder.e.invoke(new BillingError(4));
                bundle = null;
            }
        }
        // Three outcomes: no bundle returns quietly, a bundle with BUY_INTENT launches it, and a
        // successful bundle without BUY_INTENT falls through to onMissingIntent.
        if (bundle == null || bundle.getParcelable("BUY_INTENT") != null) {
            if (bundle != null) {
                PendingIntent pendingIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                    // This variant launches the PendingIntent's IntentSender through the launcher
                    // in purchaseCall.d rather than purchaseCall.e.
                    IntentLauncher launcher = (IntentLauncher) purchaseCall.d;
                    IntentSender intentSender = pendingIntent.getIntentSender();
                    Intrinsics.checkNotNull(intentSender, "purchaseIntent.intentSender");
                    launcher.launch(intentSender);
                    return;
                }
                return;
            }
            return;
        }
        onMissingIntent.invoke();
    }

    /**
     * Sends transaction 8 with the package name, product id, payload and an extra-parameter
     * Bundle, with no type string, and reads BUY_INTENT as a plain Intent.
     */
    public void requestPurchaseWithParams(a0_2 purchaseCall, BillingService service, Function0 onMissingIntent) throws RemoteException {
        x2.a purchaseRequest = (x2.a) purchaseCall.b;
        Bundle bundle = new Bundle();
        // DYNAMIC_PRICE_TOKEN is always put as null; CUTOUT_MODE_IS_SHORT_EDGES copies the
        // request's cutout flag.
        bundle.putString("DYNAMIC_PRICE_TOKEN", null);
        bundle.putBoolean("CUTOUT_MODE_IS_SHORT_EDGES", purchaseRequest.cutoutModeIsShortEdges);
        PurchaseCallback purchaseCallback = (PurchaseCallback) purchaseCall.c;
        String packageName = activity.getPackageName();
        String productId = purchaseRequest.productId;
        String payload = purchaseRequest.payload;
        BillingServiceProxy serviceProxy = (BillingServiceProxy) service;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle bundle2 = null;
        try {
            data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
            data.writeInt(3);
            data.writeString(packageName);
            data.writeString(productId);
            data.writeString(payload);
            // The 1 marks a non-null Bundle ahead of its contents, the same convention used when
            // the reply's flag is read.
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
            if (!serviceProxy.remote.transact(8, data, reply, 0)) {
                int i = BillingServiceStub.defaultCode;
            }
            reply.readException();
            if (reply.readInt() != 0) {
                bundle2 = Bundle.CREATOR.createFromParcel(reply);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        if (bundle2 != null) {
            Object responseCode = bundle2.get("RESPONSE_CODE");
            if (!Intrinsics.areEqual(responseCode, 0)) {
                s2.e_2 callbackBuilder = new s2.e_2();
                purchaseCallback.invoke(callbackBuilder);
                callbackBuilder.e.invoke(new BillingError(4));
                bundle2 = null;
            }
        }
        // Same three outcomes as in requestPurchase, except that the Intent goes to the launcher
        // in purchaseCall.e.
        if (bundle2 == null || bundle2.getParcelable("BUY_INTENT") != null) {
            if (bundle2 != null) {
                Intent intent = (Intent) bundle2.getParcelable("BUY_INTENT");
                if (intent != null) {
                    ((IntentLauncher) purchaseCall.e).launch(intent);
                    return;
                }
                return;
            }
            return;
        }
        onMissingIntent.invoke();
    }

    /**
     * Writes the same arguments as requestPurchase and handles the reply the same way, but sends
     * transaction 6 and reads BUY_INTENT as a plain Intent launched through purchaseCall.e.
     */
    public void requestSubscription(a0_2 purchaseCall, BillingService service, Function0 onMissingIntent) throws RemoteException {
        x2.a purchaseRequest = (x2.a) purchaseCall.b;
        PurchaseCallback purchaseCallback = (PurchaseCallback) purchaseCall.c;
        String packageName = activity.getPackageName();
        String productId = purchaseRequest.productId;
        String payload = purchaseRequest.payload;
        BillingServiceProxy serviceProxy = (BillingServiceProxy) service;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle bundle = null;
        try {
            data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
            data.writeInt(3);
            data.writeString(packageName);
            data.writeString(productId);
            data.writeString("inapp");
            data.writeString(payload);
            if (!serviceProxy.remote.transact(6, data, reply, 0)) {
                int i = BillingServiceStub.defaultCode;
            }
            reply.readException();
            if (reply.readInt() != 0) {
                bundle = Bundle.CREATOR.createFromParcel(reply);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        if (bundle != null) {
            Object responseCode = bundle.get("RESPONSE_CODE");
            if (!Intrinsics.areEqual(responseCode, 0)) {
                s2.e_2 callbackBuilder = new s2.e_2();
                purchaseCallback.invoke(callbackBuilder);
                callbackBuilder.e.invoke(new BillingError(4));
                bundle = null;
            }
        }
        if (bundle == null || bundle.getParcelable("BUY_INTENT") != null) {
            if (bundle != null) {
                Intent intent = (Intent) bundle.getParcelable("BUY_INTENT");
                if (intent != null) {
                    ((IntentLauncher) purchaseCall.e).launch(intent);
                    return;
                }
                return;
            }
            return;
        }
        onMissingIntent.invoke();
    }
}
