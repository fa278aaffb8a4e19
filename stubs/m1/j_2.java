// Stand-in for the Play services task-completion source; Play services can't be had here.
package m1;

public class j_2 {
    // Set the result.
    public void a(Object result) {
    }

    // Try to set the result.
    public void c(Object result) {
    }
}
