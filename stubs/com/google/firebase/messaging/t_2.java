// Stand-in for the push-messaging library's background task; the messaging library can't be had here.
package com.google.firebase.messaging;

public class t_2 {
    public Object a() {
        return null;
    }
}
