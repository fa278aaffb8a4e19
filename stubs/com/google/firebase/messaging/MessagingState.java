// Stand-in for the push-messaging client's persistent store; the messaging library can't be had here.
package com.google.firebase.messaging;

public class MessagingState {
}
