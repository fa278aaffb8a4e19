// Stand-in for the androidx report-fully-drawn executor; androidx can't be had here.
package androidx.activity;

public class i_2 {
    public Runnable c;
}
