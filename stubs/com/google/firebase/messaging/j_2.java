// Stand-in for the push-messaging library's ignored callback; the messaging library can't be had here.
package com.google.firebase.messaging;

public class j_2 {
}
