// Stand-in for the push-messaging library's service-intent timeout; the messaging library can't be had here.
package com.google.firebase.messaging;

import android.content.Intent;

public class m0_2 {
    public Intent a;
    public m1.j_2 b;
}
