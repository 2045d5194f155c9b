/*
 * Redeems a gift code for a game role by posting an encrypted request to the gift endpoint on a
 * background thread and reporting the outcome. giftCode records the activity, callback and
 * snapshot values, then giftCodeHttp builds and sends the request. A success code reaches the
 * callback. Code 101, a missing timestamp, a timeout or any other exception goes through
 * reGiftCodeHttp, which retries until the shared reCheck counter passes 3 and then hands off to
 * giftCodeFail. Because the class is a singleton, act, callBack and reCheck are shared by every
 * redemption in flight.
 */
package com.fenlevo.neosdk.base;

import android.app.Activity;

import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.UserInfo;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONObject;

public class ActivationManager {

    /**
     * Set on each giftCode call and read later from the background thread; a newer call replaces
     * the activity and callback that an earlier request will report to.
     */
    private Activity act;
    private InitCallBack callBack;
    /**
     * Retry count for the current redemption; set back to 0 after a success or when retries run
     * out.
     */
    private int reCheck = 0;

    private static ActivationManager activationManager;

    private ActivationManager() {

    }

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build one.
     */
    public static synchronized ActivationManager getInstance() {
        if (null == activationManager) {
            activationManager = new ActivationManager();
        }
        return activationManager;
    }

    public void giftCode(Activity act, final String code, GameData data, InitCallBack callBack) {
        this.callBack = callBack;
        this.act = act;
        try {
            // Snapshot values are stored before the request. If data is null this throws before
            // any request is made, and the exception is only logged, so callBack gets no call.
            SDKData.getInstance().setSnapMap("serverId", data.getServerId());
            SDKData.getInstance().setSnapMap("roleId", data.getRoleId());
            SDKData.getInstance().setSnapMap("code", code);

            giftCodeHttp(code, data);
        } catch (Exception e) {
            NeoLog.e("Exception:" + e.getLocalizedMessage());
        }
    }


    /**
     * Reached from the background thread after a reply with code 0.
     */
    public void giftCodeSuccess() {
        callBack.onGiftSuccess();
    }

    /**
     * Type 1 shows the code and message to the player as a toast; any other type only logs.
     * Retries that run out always pass type 1.
     */
    public void giftCodeFail(int type, int code, String message) {
        if (type == 1) {
            ToastHelper.toast(act, "code:" + code + " , msg:" + message);
        } else {
            NeoLog.e("giftCodeFail code:" + code + " , msg:" + message);
        }
    }


    private void giftCodeHttp(final String code, final GameData data) {
        NeoLog.i("android giftCodeHttp########");
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {

                try {
                    UserInfo info = LoginManager.getInstance().getUserLoginInfo(act);

                    // A result of 0 means no server time was obtained; this is handled as a
                    // retryable failure with TIME_ERROR, and no request is sent.
                    long getTimestamp = NeoUtils.getTimes(false);
                    if (getTimestamp == 0) {
                        reGiftCodeHttp(code, data, 1, NeoResultCode.TIME_ERROR, "timeStamp error:getTimestamp is null");
                        return;
                    }

                    // oMap is the full payload, serialized to JSON and encrypted; params below
                    // repeats only the ids, account and server as plain request parameters.
                    HashMap oMap = new HashMap();
                    oMap.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    oMap.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    oMap.put("hashValue", NeoUtils.getKeyHash(act));
                    oMap.put("md5Value", NeoUtils.getSignMD5(act));
                    oMap.put("timestamp", getTimestamp);
                    oMap.put("account", info.getAccount());
                    oMap.put("serverId", data.getServerId());
                    oMap.put("code", code);
                    oMap.put("roleId", data.getRoleId());
                    String json = NeoUtils.getJson(oMap);

                    // Line breaks (CRLF, CR or LF) are stripped from the key, the iv and both
                    // encoded outputs, so each value goes into the request as a single line.
                    String realKey = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String realIv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");

                    String pData = NeoUtils.getData(json, realKey, realIv).replaceAll("\r\n|\r|\n", "");
                    // The iv and key, joined iv first, are encoded with the configured public key
                    // and sent alongside the payload.
                    String pDataContent = NeoUtils.getRSA(realIv + realKey, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");

                    HashMap params = new HashMap<>();
                    params.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    params.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    params.put("account", info.getAccount());
                    params.put("serverId", data.getServerId());

                    String result = new HttpResult().dataPost(NeoUrl.giftCode(), params, pData, pDataContent);
                    NeoLog.i("giftCodeHttp result:" + result);
                    JSONObject jobj = new JSONObject(result);
                    int resultCode = jobj.getInt("code");
                    int type = jobj.getInt("type");
                    String message = jobj.getString("msg");
                    // Code 0 succeeds and resets the retry count; 101 is retried; any other code
                    // fails at once using the server's type and msg.
                    if (resultCode == 0) {
                        reCheck = 0;
                        giftCodeSuccess();
                    } else if (resultCode == 101) {
                        reGiftCodeHttp(code, data, 1, resultCode, "giftCode error code:" + code + " , msg" + message);
                    } else {
                        giftCodeFail(type, resultCode, message);
                    }
                } catch (SocketTimeoutException e) {
                    NeoLog.e("giftCodeHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    reGiftCodeHttp(code, data, 1, NeoResultCode.TIME_OUT, "giftCode SocketTimeoutException:" + e.getMessage());
                } catch (Exception e) {
                    NeoLog.e("giftCodeHttp Exception:" + e.getLocalizedMessage());
                    reGiftCodeHttp(code, data, 1, NeoResultCode.GIFT_CODE_FAILED, "giftCode Exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Called on the background thread, so each retry starts a new background task. With reCheck at
     * 0, successive failures take it to 1, 2, 3 and 4 with a retry each time. The fifth failure
     * resets it and reports only that last failure, so one redemption makes at most five requests.
     */
    private void reGiftCodeHttp(final String code, final GameData data, int type, int resultCode, String message) {
        NeoLog.i("reGiftCodeHttp########");
        if (reCheck <= 3) {
            reCheck++;
            giftCodeHttp(code, data);
        } else {
            reCheck = 0;
            giftCodeFail(type, resultCode, message);
        }
    }
}
