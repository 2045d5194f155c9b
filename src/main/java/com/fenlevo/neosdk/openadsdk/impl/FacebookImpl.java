/*
 * Forwards SDK analytics to Facebook App Events. activateApplication turns on logging for the
 * application. adEvent copies each string pair of datas into a Bundle and logs it under eventName
 * with a logger built for the activity. The lifecycle hooks do nothing, and con is never read.
 */
package com.fenlevo.neosdk.openadsdk.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.openadsdk.BaseSdk;

import java.util.Map;

public class FacebookImpl extends BaseSdk {

    private static FacebookImpl mInstance;

    public static FacebookImpl getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookImpl();
        }
        return mInstance;
    }

    @Override
    public void activateApplication(Application application) {
        AppEventsLogger.activateApp(application);
        NeoLog.i(" Facebook init end!");
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void activateActivity(Activity activity) {

    }

    @Override
    public void adEvent(Activity activity, Map<String, String> con, String eventName, Map<String, String> datas) {
        NeoLog.i("FacebookImpl adEvent in!");
        try {
            Bundle bundle = new Bundle();
            // A null datas logs the event with an empty Bundle.
            if (datas != null) {
                for (Map.Entry<String, String> entry : datas.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            AppEventsLogger.newLogger(activity).logEvent(eventName, bundle);
        } catch (Exception e) {
            NeoLog.e("FacebookImpl adEvent Exception:" + e.getLocalizedMessage());
        }
    }
}
