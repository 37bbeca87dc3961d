package com.google.firebase.messaging;

import android.util.Log;

/**
 * Stand-in for the Firebase Cloud Messaging SDK, whose push server can't be reached here. A topic
 * subscription is only recorded in the log.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "Subscribed to topic " + topic);
    }
}
