// Stand-in for the store's in-app billing service interface (AIDL); the store can't be had here.
package billingservice;

public interface BillingService {
}
