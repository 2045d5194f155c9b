// Plain stand-in for Firebase (push and analytics services are not rebuilt): a messaging token, recorded events.
package com.google.firebase.iid;

import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // This stub always returns a fixed token; Firebase's can be null until it is ready.
        return FirebaseMessaging.TOKEN;
    }
}
