// Stand-in for the event-transport library's transport context; the library can't be had here.
package d0;

public class i_2 {
    // Backend name.
    public String a;
}
