// Stand-in for the androidx result contract's synchronous result; androidx can't be had here.
package sync;

public class TokenSync {
}
