/*
 * Contract shared by the OpenAdSdk dispatcher and each SDK wrapper: application setup, activity
 * setup, start and stop hooks, then events.
 */
package com.fenlevo.neosdk.openadsdk;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

// sdk事件接口abstract
public interface AdSdkInterface {

    // 初始化 application
    void activateApplication(Application application);

    // 初始化 Activity
    void activateActivity(Activity activity);

    void onStart();

    void onStop();

    void adEvent(Activity activity, Map<String, String> con, String eventName, Map<String, String> datas);

}
