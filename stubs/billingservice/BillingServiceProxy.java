// Stand-in for the store's in-app billing service proxy (AIDL); the store can't be had here.
package billingservice;

import android.os.IBinder;

public class BillingServiceProxy implements BillingService {
    public IBinder remote;
}
