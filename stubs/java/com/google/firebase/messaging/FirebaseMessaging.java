// Plain stand-in for Firebase (push and analytics services are not rebuilt): a messaging token, recorded events.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    public static final String TOKEN = "fcm_" + UUID.randomUUID().toString().replace("-", "");
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return Task.forResult(TOKEN);
    }
}
