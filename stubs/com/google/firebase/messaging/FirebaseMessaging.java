// Stand-in for the push-messaging client; the messaging library can't be had here.
package com.google.firebase.messaging;

import java.util.UUID;

public class FirebaseMessaging {
    // The messaging store.
    public static MessagingState m;
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    // A random token per install of the app process, kept for its lifetime.
    private static String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    // The push token.
    public String a() {
        synchronized (FirebaseMessaging.class) {
            // A random local token, unlike the real client's server-issued registration token.
            if (token == null) token = UUID.randomUUID().toString().replace("-", "");
            return token;
        }
    }
}
