/*
 * Fetches game configuration from the server and reports it to an InitCallBack on the activity's
 * UI thread. refreshGameInfo stores the activity and callback in the singleton's fields and then
 * starts gameInfoHttp. gameInfoHttp builds and encrypts the request inside a Runnable passed to
 * ThreadUtil.runInSubThread, posts it, and decrypts the reply. Depending on the response code, the
 * result goes to gameInfoSuccess, gameInfoFail, a logout check, or reGameInfoHttp, which sleeps
 * one second and repeats the request until its shared counter passes 3. The request and the
 * callbacks read act and callBack, so refreshGameInfo must be called before anything else.
 */
package com.fenlevo.neosdk.module.init;

import android.app.Activity;

import com.fenlevo.neosdk.base.NeoResultCode;
import com.fenlevo.neosdk.base.NeoUrl;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.module.login.LoginManager;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @功能说明: 游戏信息模块
 */
public class GameInfoManager {
    //reGameInfoHttp 重复请求
    private int reCheck = 0;
    private static GameInfoManager gameInfoManager;
    private Activity act;
    private InitCallBack callBack;

    private GameInfoManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Its fields are shared
     * by every caller, so a second refreshGameInfo replaces the activity and callback that a
     * request still in flight will report to.
     */
    public static synchronized GameInfoManager getInstance() {
        if (gameInfoManager == null) {
            gameInfoManager = new GameInfoManager();
        }
        return gameInfoManager;
    }

    /**
     * Only exceptions thrown while scheduling the request are caught here. Failures inside the
     * request are handled by the retry logic in gameInfoHttp, and the result arrives later through
     * callBack.
     */
    public void refreshGameInfo(Activity act, InitCallBack callBack) {
        this.callBack = callBack;
        this.act = act;
        try {
            gameInfoHttp();
        } catch (Exception e) {
            NeoLog.e("Exception:" + e.getLocalizedMessage());
        }
    }

    public void gameInfoSuccess(final Map gameInfo) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // status and maintain_time are parsed from their string form, so a missing key
                    // or a non-numeric value throws inside run; the error is logged and the
                    // callback is not invoked.
                    callBack.onGameInfoSuccess(Integer.valueOf(gameInfo.get("status").toString()), Long.valueOf(gameInfo.get("maintain_time").toString()));
                } catch (Exception e) {
                    NeoLog.e("gameInfoSuccess Exception:" + e.getLocalizedMessage());
                }
            }
        });
    }


    /**
     * Delivers only code and msg to the callback, on the UI thread; it is reached both for final
     * server errors and after retries run out.
     */
    public void gameInfoFail(final int code, final String msg, final String requestData, final String requestSign) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onGameInfoFail(code, msg);
            }
        });
    }


    /**
     * reCheck counts retries for the whole instance: values 0 through 3 each allow one more
     * attempt. So after the first request up to four retries run, five requests in all, and when
     * the fifth failure finds reCheck at 4, the counter is reset to 0 and the last code and
     * message are reported. Apart from that, only a code 0 reply resets it.
     */
    private void reGameInfoHttp(final int code, final String msg, final String requestData, final String requestSign) {
        NeoLog.i("reGameInfoHttp########");
        if (reCheck <= 3) {
            reCheck++;
            try {
                NeoLog.i("Thread.sleep will reCheck soon########");
                // The sleep blocks whichever thread runs the failed request's Runnable, which
                // spaces retries one second apart before a new request is scheduled.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            gameInfoHttp();
        } else {
            //if reCheck over 3 return callback
            reCheck = 0;
            gameInfoFail(code, msg, requestData, requestSign);
        }
    }


    /**
     * @功能说明: gameInfo sent post request to server
     */
    private void gameInfoHttp() {
        NeoLog.i("android gameInfoHttp########");
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    long times = NeoUtils.getTimes(false);
                    // A zero timestamp counts as a failure and is retried without contacting the
                    // server.
                    if (times == 0) {
                        reGameInfoHttp(NeoResultCode.NEO_GAMEINFO_FALIED, "gameInfoHttp timeStamp error:getTimestamp is null", "", "");
                        return;
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("opId", NeoData.getInstance().getOpId());
                    map.put("gameId", NeoData.getInstance().getGameId());
                    map.put("hashValue", NeoUtils.getKeyHash(act));
                    map.put("md5Value", NeoUtils.getSignMD5(act));
                    map.put("deviceId", NeoUtils.getDEVICE_ID(act));
                    map.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                    map.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                    map.put("timestamp", times);
                    // The JSON body is encrypted with the configured secret and iv. The sign is iv
                    // followed by secret, passed to NeoUtils.getRSA with the public key. Line
                    // breaks are stripped from each value so every value is sent as a single line.
                    String data = NeoUtils.getJson(map);
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    data = NeoUtils.getData(data, secret, iv).replaceAll("\r\n|\r|\n", "");
                    String sign = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");
                    // These identifiers travel in plain form beside the encrypted data.
                    Map<String, Object> params = new HashMap<>();
                    params.put("opId", NeoData.getInstance().getOpId());
                    params.put("gameId", NeoData.getInstance().getGameId());
                    params.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                    params.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                    HttpResult httpResult = new HttpResult();
                    String result = httpResult.dataPost(NeoUrl.gameInfo(), params, data, sign);
                    NeoLog.i("gameInfoHttp result:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    final String data2 = jsonObject.getString("data");
                    // The data field is decrypted before the code is checked, so a reply whose
                    // data is missing or cannot be decrypted goes to the generic Exception retry
                    // whatever its code.
                    String userInfoMag = NeoUtils.decryptFromBase64(data2, secret, iv).replaceAll("\r\n|\r|\n", "");
                    if (code == 0) {
                        reCheck = 0;
                        gameInfoSuccess(NeoUtils.StringToMap(userInfoMag));
                    } else if (code == 118) {
                        ToastHelper.toast(act, "code:" + code + " ,msg:" + msg);
                        LoginManager.getInstance().checkLogout();
                    } else if (code == 101) {
                        reGameInfoHttp(code, "gameInfoHttp error code:" + code + " , msg" + msg, data, sign);
                    } else {
                        gameInfoFail(code, msg, data, sign);
                    }

                } catch (SocketTimeoutException e) {
                    NeoLog.e("gameInfoHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    reGameInfoHttp(NeoResultCode.TIME_OUT, "gameInfoHttp SocketTimeoutException:" + e.getMessage(), "", "");
                } catch (Exception e) {
                    NeoLog.e("gameInfoHttp Exception:" + e.getLocalizedMessage());
                    reGameInfoHttp(NeoResultCode.NEO_GAMEINFO_FALIED, "gameInfoHttp Exception:" + e.getMessage(), "", "");
                }
            }
        });
    }

}
