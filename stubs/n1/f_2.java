// Stand-in for the Firebase app; Firebase can't be had here.
package n1;

/**
 * a() has an empty body in this stub and never throws, unlike Firebase's deleted-app check, which
 * throws IllegalStateException.
 */
public class f_2 {
    // App name.
    public String b;
    public Options c;

    // Checks the app is not deleted.
    public void a() {
    }

    public static class Options {
        // API key.
        public String a;
        // App id.
        public String b;
    }
}
