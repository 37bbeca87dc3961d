package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the Firebase Instance ID SDK: the token is made once on this device and kept, as no
 * server can issue one here.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
