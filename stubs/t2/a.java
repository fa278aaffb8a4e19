// Stand-in for the billing library's payment configuration; the store can't be had here.
package t2;

public class a {
    public final b_2 securityCheck;

    public a(b_2 securityCheck) {
        this.securityCheck = securityCheck;
    }
}
