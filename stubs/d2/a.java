// Stand-in for the Firebase installations auth token; Firebase can't be had here.
package d2;

public class a {
    public String a;
}
