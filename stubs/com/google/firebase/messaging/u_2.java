// Stand-in for the push-messaging library's app metadata; the messaging library can't be had here.
package com.google.firebase.messaging;

public class u_2 {
    // Version name, filled by f().
    public String c;

    // Play services version.
    public int c() {
        return 0;
    }

    // App version code.
    public String a() {
        return "";
    }

    public void f() {
    }
}
