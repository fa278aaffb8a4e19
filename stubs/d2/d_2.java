// Stand-in for the Firebase installations client; Firebase can't be had here.
package d2;

public class d_2 {
    // Auth token task.
    public Object d() {
        return null;
    }

    // Installation id task.
    public Object c() {
        return null;
    }
}
