// Stand-in for the push-messaging library's intent service; the messaging library can't be had here.
package com.google.firebase.messaging;

import android.content.Intent;

public class g_2 {
    public void handleIntent(Intent intent) {
    }
}
