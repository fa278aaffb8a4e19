// Stand-in for a library value type kept in a class-keyed map; that library can't be had here.
package y1;

public class a {
}
