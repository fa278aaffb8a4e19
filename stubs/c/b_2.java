// Stand-in for the androidx activity result; androidx can't be had here.
package c;

public class b_2 {
}
