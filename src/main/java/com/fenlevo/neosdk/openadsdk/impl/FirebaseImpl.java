/*
 * Wraps Firebase Analytics as a singleton. activateActivity obtains the analytics instance, and
 * adEvent logs an event, copying each map entry into a Bundle as a string parameter. The
 * application, start and stop hooks do nothing.
 */
package com.fenlevo.neosdk.openadsdk.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.openadsdk.BaseSdk;

import java.util.Map;

public class FirebaseImpl extends BaseSdk {

    private FirebaseAnalytics mFirebaseAnalytics;

    private static FirebaseImpl mInstance;

    public static FirebaseImpl getInstance() {
        if (mInstance == null) {
            mInstance = new FirebaseImpl();
        }
        return mInstance;
    }

    @Override
    public void activateApplication(Application application) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void activateActivity(Activity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        NeoLog.i(" Firebase init end!");
    }

    @Override
    public void adEvent(Activity activity, Map<String, String> con, String eventName, Map<String, String> datas) {
        NeoLog.i("FirebaseImpl adEvent in!");
        // This fallback lets events sent before activateActivity still be logged; in that case
        // activity must be non-null.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }

        try {

            Bundle bundle = new Bundle();

            // Null datas logs the event with an empty Bundle.
            if (datas != null) {
                for (Map.Entry<String, String> entry : datas.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }

            }
            mFirebaseAnalytics.logEvent(eventName, bundle);
            NeoLog.i("adEvent:" + eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
