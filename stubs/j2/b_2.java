// Stand-in for the Firebase user-agent publisher; Firebase can't be had here.
package j2;

public class b_2 {
    public String a() {
        return "";
    }
}
