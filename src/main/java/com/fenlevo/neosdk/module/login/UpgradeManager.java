/*
 * Handles account upgrade. upgrade stores the role's server and IDs in SDKData, then opens the
 * upgrade view only when the saved user info has isUpgrade "0". upgradeSuccess marks the saved
 * user as upgraded with type "6", closes the view, notifies the callback on the UI thread and logs
 * an event. The callback lives in this shared instance, so upgradeSuccess reports to the most
 * recent caller of upgrade.
 */
package com.fenlevo.neosdk.module.login;

import android.app.Activity;

import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.loginview.NeoUpGradeView;

/**
 * 游客 / 第三方账号升级为 NEO 邮箱账号
 */
public class UpgradeManager {
    private static UpgradeManager upgradeManager;
    private InitCallBack callBack;

    private UpgradeManager() {
    }

    public static synchronized UpgradeManager getInstance() {
        if (upgradeManager == null) {
            upgradeManager = new UpgradeManager();
        }
        return upgradeManager;
    }

    public void upgrade(Activity activity, GameData gameData, InitCallBack initCallBack) {
        this.callBack = initCallBack;
        try {
            // A null gameData throws here, and the exception is only logged by the catch below.
            SDKData.getInstance().setSnapMap("serverId", gameData.getServerId());
            SDKData.getInstance().setSnapMap("roleId", gameData.getRoleId());
            SDKData.getInstance().setSnapMap("roleName", gameData.getRoleName());
            // If get returns null for isUpgrade, toString throws and the catch only logs it, so no
            // view is shown and the callback never fires.
            if (SaveUserInfo.getInstance().getUserInfo(activity).get("isUpgrade").toString().equals("0")) {
                NeoUpGradeView.getInstance().toUpgrade(activity);
            } else {
                NeoLog.e("User has upgraded！");
            }
        } catch (Exception e) {
            NeoLog.e("Exception:" + e.getLocalizedMessage());
        }
    }

    public void upgradeSuccess() {
        LoginManager.getInstance().setUpgradeData();
        SaveUserInfo.getInstance().setUserInfoValue(NeoManager.getInstance().getContext(), "isUpgrade", "1");
        SaveUserInfo.getInstance().setUserInfoValue(NeoManager.getInstance().getContext(), "type", "6");
        NeoUpGradeView.getInstance().dismiss();
        // getContext is used as an Activity here, so the callback runs on its UI thread whatever
        // thread upgradeSuccess is called from.
        NeoManager.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // callBack stays null until upgrade has been called at least once.
                if (callBack != null) {
                    callBack.onUpgradeSuccess();
                }
            }
        });
        NeoUtils.logOnClick("dc_neo_sdk_upgrade_success", 0);
    }
}
