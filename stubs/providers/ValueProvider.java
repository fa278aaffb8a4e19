// Stand-in for the Firebase components' provider; Firebase can't be had here.
package providers;

public interface ValueProvider {
    Object get();
}
