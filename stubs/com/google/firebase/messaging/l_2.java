// Stand-in for the push-messaging library's intent handler; the messaging library can't be had here.
package com.google.firebase.messaging;

import android.content.Intent;

public class l_2 {
    public void a(Intent intent) {
    }
}
