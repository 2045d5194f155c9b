/*
 * Connects the Adjust attribution SDK and Firebase to the base SDK's lifecycle hooks.
 * activateApplication reads Adjust settings from string resources, builds an AdjustConfig and
 * calls Adjust.onCreate. It then registers activity callbacks that pause and resume Adjust.
 * activateActivity starts Firebase and passes the FCM push token to both Adjust and
 * NotificationUtil. adEvent finds an Adjust event token by event name and adds the data entries as
 * callback parameters. It tracks the event only after Firebase returns the app instance id, which
 * is also attached.
 */
package com.fenlevo.neosdk.openadsdk.impl;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.push.NotificationUtil;
import com.fenlevo.neosdk.openadsdk.BaseSdk;
import com.fenlevo.neosdk.openadsdk.Utils;

import java.util.Map;

public class AdJustImpl extends BaseSdk {

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static AdJustImpl mInstance;
    /**
     * Adjust app token from the "adjusttoken" resource; it stays null until activateApplication
     * runs.
     */
    public String token;

    public static AdJustImpl getInstance() {
        if (mInstance == null) {
            mInstance = new AdJustImpl();
        }
        return mInstance;
    }

    @Override
    public void activateApplication(final Application application) {


        // Any Throwable here, such as a missing resource or an unparsable number, is only logged.
        // Adjust.onCreate is then skipped, but the lifecycle callback registration after this
        // block still runs.
        try {
            NeoLog.i("adjust activateApplication ");


            // Add your app token. This is mandatory.
            token = Utils.getString(application, "adjusttoken", "string");
            // Production environment is fixed here. The five setAppSecret values below go through
            // Long.valueOf, so a non-numeric resource throws NumberFormatException and jumps to
            // the outer catch.
            AdjustConfig config = new AdjustConfig(application, token, AdjustConfig.ENVIRONMENT_PRODUCTION);

            // The default tracker is optional: if its lookup fails, the failure is logged and
            // setup goes on without it.
            try {
                String tracker = Utils.getString(application, "adtrackertoken", "string");
                config.setDefaultTracker(tracker);
                NeoLog.i("adjust trackertoken tracker: " + tracker);

            } catch (Exception e) {
                NeoLog.i("adjust trackertoken Exception: " + e.getLocalizedMessage());
            }

            // Handles deferred deep links; returning true leaves opening the link to Adjust.
            config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                @Override
                public boolean launchReceivedDeeplink(Uri uri) {
                    // Called before Adjust SDK processes and opens deferred deep link.
                    NeoLog.d("Deep link URL: " + uri);
                    // Returning true lets the Adjust SDK open the deep link.
                    return true;

                }

            });


            // 服务器激活
            config.setAppSecret(
                    Long.valueOf(Utils.getString(application, "adjustsecretId", "string")),
                    Long.valueOf(Utils.getString(application, "adjustinfo1", "string")),
                    Long.valueOf(Utils.getString(application, "adjustinfo2", "string")),
                    Long.valueOf(Utils.getString(application, "adjustinfo3", "string")),
                    Long.valueOf(Utils.getString(application, "adjustinfo4", "string"))
            );

            // Allow sending while the app is in the background.
            config.setSendInBackground(true);
            // Initialise the SDK.

            Adjust.onCreate(config);

            NeoLog.i("Adjust init end! ");

        } catch (Throwable e) {
            NeoLog.e("adjust  Exception: " + e.getLocalizedMessage());
        }

        // Maps each activity resume and pause onto Adjust.onResume and Adjust.onPause.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Exceptions from Adjust are printed and swallowed, so a lifecycle call from the host never
     * fails.
     */
    @Override
    public void onStart() {
        try {
            NeoLog.d("Adjust  onStart!");
            Adjust.onResume();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            NeoLog.d("Adjust  onStop!");
            Adjust.onPause();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Each call runs FirebaseApp.initializeApp again and starts a new asynchronous FCM token
     * fetch.
     */
    @Override
    public void activateActivity(Activity activity) {
        NeoLog.d("Adjust FirebaseApp initializeApp!");
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(activity);
        // initializeApp returns null when no default Firebase options are found, and then no token
        // is requested.
        if(firebaseApp != null) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // A failed fetch is only logged, and no token reaches Adjust or
                            // NotificationUtil.
                            if (!task.isSuccessful()) {
                                NeoLog.e("Fetching FCM registration token failed" + task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String pushToken = task.getResult();
                            // Null or empty tokens are dropped, so neither receiver ever gets a
                            // blank value.
                            if (!TextUtils.isEmpty(pushToken)) {
                                NeoLog.i("Adjust pushToken: " + pushToken);
                                Adjust.setPushToken(pushToken, activity.getApplicationContext());
                                NotificationUtil.getInstance().setFireBaseTokenId(pushToken);
                            }
                        }
                    });
        }
    }

    /**
     * eventName is used as a key into datas to get the Adjust event token. For example, datas
     * {"purchase":"abc123","price":"9.99"} with eventName "purchase" gives token abc123 and
     * callback parameters purchase=abc123 and price=9.99.
     */
    @Override
    public void adEvent(Activity activity, Map<String, String> con, String eventName, Map<String, String> datas) {
        NeoLog.i("AdJustImpl adEvent in !");
        try {

            String eventToken = datas.get(eventName);
            // 创建adjust事件
            if(!TextUtils.isEmpty(eventToken)) {
                // Final so the anonymous listener below can capture it and add the instance id
                // before tracking.
                final AdjustEvent event = new AdjustEvent(eventToken);
                if (datas != null) {
                    for (Map.Entry<String, String> entry : datas.entrySet()) {
                        event.addCallbackParameter(entry.getKey(), entry.getValue());
                    }
                }

                // trackEvent runs only in the success listener. If the instance id fetch fails,
                // the event is never sent.
                ThreadUtil.runInSubThread(new Runnable() {
                    @Override
                    public void run() {
                        // 添加firebase
                        FirebaseAnalytics.getInstance(activity).getAppInstanceId()
                                .addOnSuccessListener(new OnSuccessListener<String>() {
                                    @Override
                                    public void onSuccess(String appInstanceId) {
                                        event.addCallbackParameter("firebase_app_instance_id", appInstanceId);
                                        NeoLog.i("firebase_app_instance_id:" + appInstanceId);

                                        Adjust.trackEvent(event);

                                        NeoLog.e(" Adjust. adEvent end:" + eventName);
                                    }
                                });
                    }
                });
            }

            // Logged right away, before the asynchronous tracking has finished.
            NeoLog.d("adEvent end:" + eventName);
            // 初始化firebase
            FirebaseApp firebaseApp = FirebaseApp.initializeApp(activity);

            // Also sets the push token from the FirebaseInstanceId API when one is already
            // available, on every adEvent call.
            if(firebaseApp != null){
                String token2 = FirebaseInstanceId.getInstance().getToken();
                if (!TextUtils.isEmpty(token2)) {
                    Adjust.setPushToken(token2, activity);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes straight through to Adjust's device identifier.
     */
    public String getAdid() {
        return Adjust.getAdid();
    }

    /**
     * Only resume and pause matter to Adjust's session tracking; the other callbacks are left
     * empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Marks the app as in the foreground for Adjust's session tracking.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Lets Adjust end or suspend the session while no activity is in the foreground.
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

    }
}
