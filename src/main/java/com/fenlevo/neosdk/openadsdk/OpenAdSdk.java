/*
 * Fans lifecycle calls and events out to the Facebook, Firebase and Adjust wrappers, each held as
 * a singleton. activateApplication must run first: it reads the string resources ad_facebook,
 * ad_firebase and ad_adjust into flags. Until then every flag is false, so no lifecycle call or
 * event is forwarded. activateActivity, onStart, onStop and adEvent forward only where the flag is
 * set. adEvent also needs the per-event channel map to mark that SDK "true", so an event reaches
 * an SDK only when both the app config and the call site enable it.
 */
package com.fenlevo.neosdk.openadsdk;

import android.app.Activity;
import android.app.Application;

import com.fenlevo.neosdk.openadsdk.impl.AdJustImpl;
import com.fenlevo.neosdk.openadsdk.impl.FacebookImpl;
import com.fenlevo.neosdk.openadsdk.impl.FirebaseImpl;

import java.util.Map;

/**
 * 事件统计入口，需要在各个关键点添加事件
 */
public class OpenAdSdk implements AdSdkInterface {

    private static OpenAdSdk mInstance;

    private boolean isFirebase = false;
    private boolean isFacebook = false;
    private boolean isAdjust = false;

    private OpenAdSdk() {
    }

    public static OpenAdSdk getInstance() {
        if (mInstance == null) {
            mInstance = new OpenAdSdk();
        }
        return mInstance;
    }

    @Override
    public void activateApplication(Application application) {
        // Each resource must exist, because Utils.getString throws Resources.NotFoundException
        // when the name resolves to id 0. Only the exact text "true" enables an SDK, so "TRUE" or
        // "1" leave the flag false.
        isFacebook = Utils.getString(application, "ad_facebook", "string").equals("true");
        isFirebase = Utils.getString(application, "ad_firebase", "string").equals("true");
        isAdjust = Utils.getString(application, "ad_adjust", "string").equals("true");

        if (isFacebook) {
            FacebookImpl.getInstance().activateApplication(application);
        }
        if (isFirebase) {

        }
        if (isAdjust) {
            AdJustImpl.getInstance().activateApplication(application);
        }
    }

    @Override
    public void activateActivity(Activity activity) {
        if (isFacebook) {

        }
        if (isFirebase) {
            FirebaseImpl.getInstance().activateActivity(activity);
        }
        if (isAdjust) {
            AdJustImpl.getInstance().activateActivity(activity);
        }
    }

    @Override
    public void onStart() {
        if (isFacebook) {

        }
        if (isFirebase) {

        }
        if (isAdjust) {
            AdJustImpl.getInstance().onStart();
        }
    }

    @Override
    public void onStop() {
        if (isFacebook) {

        }
        if (isFirebase) {

        }
        if (isAdjust) {
            AdJustImpl.getInstance().onStop();
        }
    }

    /**
     * @param con       应用的通道标签
     * @param eventname 事件名
     * @param datas     事件值
     */

    @Override
    public void adEvent(Activity activity, Map<String, String> con, String eventname, Map<String, String> datas) {
        // A missing key gives null, and "true".equals(null) is false, so an absent channel is off.
        // con itself must not be null.
        Boolean ad_firebase = "true".equals(con.get(AdConstants.FIREBASE));
        Boolean ad_facebook = "true".equals(con.get(AdConstants.FACEBOOK));
        Boolean ad_adjust = "true".equals(con.get(AdConstants.ADJUST));

        if (con.get(AdConstants.FIREBASE) == null) {
            ad_firebase = false;
        }
        if (con.get(AdConstants.FACEBOOK) == null) {
            ad_facebook = false;
        }
        if (con.get(AdConstants.ADJUST) == null) {
            ad_adjust = false;
        }

        // Wrappers get null for con because routing is already decided here. Example: with
        // isAdjust true and con {adjust:"true"}, the event goes only to Adjust.
        if (isFacebook && ad_facebook) {
            FacebookImpl.getInstance().adEvent(activity, null, eventname, datas);
        }
        if (isFirebase && ad_firebase) {
            FirebaseImpl.getInstance().adEvent(activity, null, eventname, datas);
        }
        if (isAdjust && ad_adjust) {
            AdJustImpl.getInstance().adEvent(activity, null, eventname, datas);
        }

    }

    /***
     * 获取adjust adid
     */
    public String getAdid() {
        // Delegates to Adjust whatever the value of isAdjust.
        return AdJustImpl.getInstance().getAdid();
    }

}
