// Stand-in for the Firebase components' provider; Firebase can't be had here.
package c2;

public interface a {
    Object get();
}
