// Stand-in for the push-messaging library's preferences-backed queue; the messaging library can't be had here.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import java.util.ArrayDeque;

public class s_2 {
    public SharedPreferences b;
    public String c;
    public String d;
    public final ArrayDeque<String> e = new ArrayDeque<>();
}
