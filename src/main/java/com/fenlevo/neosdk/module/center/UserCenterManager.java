/*
 * Stores the player's server id, role id and role name in SDKData's snap map, then opens the user
 * center view on the given activity. Any exception is logged, not thrown.
 */
package com.fenlevo.neosdk.module.center;

import android.app.Activity;

import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.data.GameData;

public class UserCenterManager {
    /**
     * Created on the first getInstance call and reused afterward.
     */
    private static UserCenterManager userCenterManager;
    private InitCallBack callBack;
    private Activity act;

    private UserCenterManager(){}
    public static final UserCenterManager getInstance(){
        if(userCenterManager == null){
            userCenterManager = new UserCenterManager();
        }
        return userCenterManager;
    }

    public void userCenter(Activity activity, GameData gameData, InitCallBack initCallBack) {
        this.act = activity;
        this.callBack = initCallBack;
        // A null gameData or a failure here ends as a log line, and the callback is not invoked.
        try {
            SDKData.getInstance().setSnapMap("serverId", gameData.getServerId());
            SDKData.getInstance().setSnapMap("roleId", gameData.getRoleId());
            SDKData.getInstance().setSnapMap("roleName", gameData.getRoleName());
            // Runs only after all three values are stored; if any setSnapMap call throws, the view
            // is not shown.
            NeoUserCenterView.getInstance().toCenter(act);
        } catch (Exception e) {
            NeoLog.e("Exception:" + e.getLocalizedMessage());
        }
    }


}
