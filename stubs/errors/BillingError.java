// Stand-in for the billing library's "store result not OK" error; the store can't be had here.
package errors;

public class BillingError extends Exception {
    public final int code;

    public BillingError(int code) {
        super("billing result " + code);
        this.code = code;
    }
}
