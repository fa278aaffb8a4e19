// Stand-in for the androidx back-press dispatcher; androidx can't be had here.
package androidx.activity;

public class s_2 {
}
