// Stand-in for the event-transport library's encoded payload; the library can't be had here.
package d0;

public class l_2 {
}
