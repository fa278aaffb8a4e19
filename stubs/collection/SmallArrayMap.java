// Stand-in for the androidx collection small-array map; androidx can't be had here.
package collection;

public class SmallArrayMap extends java.util.HashMap {
}
