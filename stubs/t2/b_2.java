// Stand-in for the billing library's security-check setting (disabled); the store can't be had here.
package t2;

public class b_2 {
}
