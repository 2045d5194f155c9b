// Plain stand-in for Firebase (push and analytics services are not rebuilt): a messaging token, recorded events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Events are recorded as "name:bundle"; the user id is kept. */
public class FirebaseAnalytics {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    public static String userId;

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        recorded.add(name + ":" + params);
    }

    public Task<String> getAppInstanceId() {
        return Task.forResult("app_instance_standin");
    }
}
