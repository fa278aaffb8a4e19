// Stand-in for the Firebase heartbeat info; Firebase can't be had here.
package a2;

public interface h_2 {
}
