// Stand-in for the store's in-app billing service stub (AIDL); the store can't be had here.
package billingservice;

public class BillingServiceStub {
    public static int defaultCode;
}
