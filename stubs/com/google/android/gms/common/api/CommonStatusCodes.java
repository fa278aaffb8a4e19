// Stand-in for the Play services status codes; Play services can't be had here.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
