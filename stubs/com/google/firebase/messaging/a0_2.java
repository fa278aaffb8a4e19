// Stand-in for a library object the billing AIDL calls and the transport work initializer read; those libraries can't be had here.
package com.google.firebase.messaging;

public class a0_2 {
    public Object b;
    public Object c;
    public Object d;
    public Object e;
}
