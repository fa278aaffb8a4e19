// Stand-in for the Play services sign-in options; Play services can't be had here.
package j1;

public class a {
    // Default options.
    public static final Object b = new Object();
}
