/*
 * Runs the SDK's start-up sequence for a game client and reports the result through an
 * InitCallBack. initSDK must be called first, because it stores the activity, game version, test
 * flag and callback that every later step reads. It checks the configuration, sets up payment,
 * third-party login and Firebase push, and then starts a chain of background requests: a version
 * check, an optional update dialog, a status check, an encrypted init request and then a
 * hot-update decision. Each failing step goes through one shared retry counter, and once that is
 * used up a blocking failure dialog lets the user restart the chain.
 */
package com.fenlevo.neosdk.module.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlevo.neosdk.base.Constants;
import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.base.NeoResultCode;
import com.fenlevo.neosdk.base.NeoRootUtil;
import com.fenlevo.neosdk.base.NeoUrl;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.NetworkCallbackImpl;
import com.fenlevo.neosdk.base.ResUtil;
import com.fenlevo.neosdk.base.baseutils.DownloadFactory;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.base.push.NotificationUtil;
import com.fenlevo.neosdk.base.push.SPHelper;
import com.fenlevo.neosdk.base.sharePreferences.PreferencesUtils;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.callback.LVCallback;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.log.Collections;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.SaveUserInfo;
import com.fenlevo.neosdk.module.login.UserInfo;
import com.fenlevo.neosdk.module.login.thirdLogin.ThirdLoginManager;
import com.fenlevo.neosdk.module.pay.PayManager;
import com.fenlevo.neosdk.module.server.ServersManager;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton whose mutable fields hold both the inputs from initSDK and the flags
 * taken from the server's init response, which other modules read through the getters.
 */
public class InitManager {
    /**
     * Created lazily on the first getInstance call, with no locking around the null check.
     */
    private static InitManager initManager;

    Activity activity;
    /**
     * Builder for the failure dialog; it is rebuilt each time initFail decides to show a new
     * dialog.
     */
    AlertDialog.Builder updateDialog;
    /**
     * Kept so initFail can see whether a failure dialog is already on screen and avoid stacking a
     * second one.
     */
    private AlertDialog failDialog;
    private String ismTest, paymentWall;
    private boolean isInit = false;
    /**
     * Number of hot-update rounds so far; setIsHot adds to it, and once it reaches 3 hotUpdate
     * stops downloading and finishes init.
     */
    private int isHot = 0;
    private boolean isOpenPayMent = false;
    /**
     * Defaults to true until initSuccess overwrites it from the response's default_pay flag.
     */
    private boolean isOpengoogle = true;
    private String gVersion = "";
    private InitCallBack callBack;
    /**
     * Defaults to 1 until initSuccess reads is_reg_open from the response.
     */
    private int isReg = 1;
    /**初始化次数*/
    private int reCheck=0;
    /**
     * Holds the map built from the decrypted init response, and is set on success.
     */
    private Map<String, Object> sdkInitMap;
    /**
     * Consumes the first Back key event (repeat count 0) so the failure dialog cannot be dismissed
     * with Back; any other key or repeated event returns false and is handled normally.
     */
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (event.getRepeatCount() == 0) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 点击了返回按钮
                    return true;
                }
            }
            return false;
        }
    };

    private InitManager() {
    }

    /**
     * Always returns the one shared instance; the fields set by initSDK persist across calls.
     */
    public final static InitManager getInstance() {
        if (initManager == null) {
            initManager = new InitManager();
        }
        return initManager;
    }

    /**
     * Entry point: stores the caller's inputs, runs the local checks and setup steps in order, and
     * finally starts the server chain with checkUpdate. ismTest must not be null, because equals
     * is called on it.
     */
    public void initSDK(final Activity act, final String ismTest, final String gVersion, InitCallBack callBack) {
        this.callBack = callBack;
        activity = act;
        this.gVersion = gVersion;
        this.ismTest = ismTest;

        // Without both ids none of the server requests can be built, so init fails at once, before
        // any other setup or network work.
        if (TextUtils.isEmpty(NeoData.getInstance().getGameId()) || TextUtils.isEmpty(NeoData.getInstance().getOpId())) {
            NeoLog.e("gameId or opId is null!");
            initFail(NeoResultCode.NEO_CONFIG_FAILED, "gameId or opId is null!", "", "");
            return;
        }

        // The root check is skipped only when ismTest is exactly "1"; on a rooted device the
        // method shows a toast, logs the event and returns without calling either callback method.
        if (!ismTest.equals("1")) {
            if (NeoRootUtil.isDeviceRooted()) {
                NeoLog.e("The phone is already ROOT, please cancel ROOT and try again!");
                ToastHelper.toast(act, "1901008\nThe phone is already ROOT, please cancel ROOT and try again!");
                Collections.getInstance().saveLog(activity, Constants.NEO_SDK_INIT, "2", "", NeoUtils.getErrorMsg(NeoResultCode.NEO_PHONE_ROOT, "The phone is already ROOT, please cancel ROOT and try again!"), "");
                return;
            }
        }
        // Prefixing "" turns a missing meta-data value into the text "null", so the equals check
        // below cannot throw; any value other than "testing" keeps the default URLs.
        String NEO_ENVI = "" + NeoUtils.getStringFromMetaData(act, "NEO_ENVI");
        if (NEO_ENVI.equals("testing")) {
            NeoLog.i("set test url!");
            NeoUrl.setServerUrl(NeoUrl.TESTING_serverUrl);
            NeoUrl.setApiUrl(NeoUrl.TESTING_apiBaseUrl);
            NeoUrl.setMslUrl(NeoUrl.TESTING_mslUrl);
            NeoUrl.setSupportUrl(NeoUrl.TESTING_SupportUrl);
        }

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                SDKData.getInstance().setMapValue("deviceId", NeoUtils.getDEVICE_ID(act));
            }
        });
        // Stores the request parameters in SDKData so other modules can read them; deviceId is
        // written here synchronously and then written again by the background task above.
        SDKData.getInstance().setMapValue("gameVersion", gVersion);
        SDKData.getInstance().setMapValue("isTest", ismTest);
        SDKData.getInstance().setMapValue("deviceId", NeoUtils.getDEVICE_ID(act));
        SDKData.getInstance().setMapValue("isHot", isHot + "");

        // Payment, third-party login and push setup share one try block, so an exception in an
        // earlier step skips the later ones; it is only logged, and init continues.
        try {
            if (NeoUtils.isTransfer("pay")) {
                PayManager.getInstance().payInit(act);   //支付初始化
            }
            if (NeoUtils.isTransfer("login")) {
                ThirdLoginManager.getInstance().init(act);   //第三方登录初始化
            }

            SPHelper.init(act.getApplication());
            /** firebase 消息推送初始化 */
            FirebaseApp app = FirebaseApp.initializeApp(act);
            // The FCM token arrives asynchronously; only a successful, non-empty token is passed
            // to NotificationUtil, and a failure is logged without affecting init.
            if (app != null) {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    NeoLog.e("Fetching FCM registration token failed" + task.getException());
                                    return;
                                }
                                // Get new FCM registration token
                                String token = task.getResult();
                                if (!TextUtils.isEmpty(token)) {
                                    NotificationUtil.getInstance().setFireBaseTokenId(token);
                                }
                                NeoLog.i(token);
                            }
                        });

                NotificationUtil.getInstance().createNotificationChannel(act);
            }
        } catch (Exception e) {
            NeoLog.e("ThirdLoginManager initSDK fail" + e.getLocalizedMessage());
            Collections.getInstance().saveLog(activity, Constants.NEO_SDK_INIT, "2", "", NeoUtils.getErrorMsg(NeoResultCode.INIT_EXCEPTION, "ThirdLoginManager initSDK fail:" + e.getLocalizedMessage()), "");
        }

        try {
            // The network callback is registered only on Lollipop (API 21) and later; any
            // exception from it is logged and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                network();
            }
        } catch (Exception e) {
            NeoLog.e("network check Exception：" + e.getLocalizedMessage());
        }

        // A missing connection only shows a toast here; the requests below still run and fall into
        // the retry path if they fail.
        if (!NeoUtils.isNetworkConnected(act)) {
            ToastHelper.toast(act, "poor network connection");
        }

        checkUpdate();

    }

    /**
     * 延迟 2 秒后重新检查更新并初始化
     */
    public void toInit() {
        // Pushes the current isHot count into SDKData on the UI thread, then restarts the whole
        // chain at checkUpdate after a 2000 ms delay.
        NeoLog.e(" androdi toInit initSDK########");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKData.getInstance().setMapValue("isHot", isHot + "");
                ThreadUtil.runPostDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NeoLog.e("postDelayed  initSDK ########");
                        checkUpdate();
                    }
                }, 2000);
            }
        });

    }

    /**
     * First server step: a GET to the status URL with op_id, game_id, version and sdk_version. It
     * runs on a background thread and decides whether to show the update dialog or go straight on
     * to checkStatus.
     */
    private void checkUpdate() {
        NeoLog.i("checkUpdate");
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> mapKey = new HashMap<>();
                    mapKey.put("op_id", NeoData.getInstance().getOpId());
                    mapKey.put("game_id", NeoData.getInstance().getGameId());
                    mapKey.put("version", gVersion);
                    mapKey.put("sdk_version", NeoData.getInstance().getSdkVersion());
                    HttpResult httpResult = new HttpResult();
                    String result = httpResult.doGet(NeoUrl.getStatusUrl(), mapKey);
                    NeoLog.i("check version:" + result);
                    // A body that is not valid JSON, or one missing "code", lands in the generic
                    // Exception handler below with CHECK_ERROR.
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    try {

                        // A missing "data" object or "status" field is caught by the inner handler
                        // and retried with INIT_EXCEPTION.
                        JSONObject dataObject = object.getJSONObject("data");
                        int status = dataObject.getInt("status");
                        // Only code 0 with status 1 or 2 shows the update dialog; status 1 has no
                        // "later" button, and status 2 offers one. Any other combination goes on
                        // to checkStatus.
                        if (code == 0 && status != 0) {
                            if (code == 0) {
                                if (status == 1 || status == 2) {
                                    String url = dataObject.getString("url");
                                    showUpdate(url, status, new LVCallback() {
                                        @Override
                                        public boolean call(Object... obj) {
                                            // showUpdate only ever passes 1 here, so in practice
                                            // the callback continues with checkStatus.
                                            if (Integer.valueOf(obj[0].toString()) == 1) {
                                                checkStatus();
                                            } else {
                                                reCheckUpdate(NeoResultCode.CHECK_ERROR, "onUpdataOver error!", "", "");
                                            }
                                            return false;
                                        }
                                    });
                                } else {
                                    checkStatus();
                                }
                            }
                        } else {
                            checkStatus();
                        }
                    } catch (JSONException e) {
                        NeoLog.i("check version JSONException:" + e.getLocalizedMessage());
                        reCheckUpdate(NeoResultCode.INIT_EXCEPTION, "checkUpdate JSONException:" + e.getLocalizedMessage(), "", "");
                    }
                } catch (SocketTimeoutException e) {
                    NeoLog.e("checkUpdate SocketTimeoutException:" + e.getLocalizedMessage());
                    reCheckUpdate(NeoResultCode.TIME_OUT, "checkUpdate SocketTimeoutException:" + e.getLocalizedMessage(), "", "");
                } catch (Exception e) {
                    NeoLog.e("checkUpdate Exception:" + e.getLocalizedMessage());
                    reCheckUpdate(NeoResultCode.CHECK_ERROR, "checkUpdate SocketTimeoutException:" + e.getLocalizedMessage(), "", "");
                }
            }
        });
    }

    /**
     * Second server step: a GET to the review URL with op_id, game_id, version and is_test, on a
     * background thread.
     */
    private void checkStatus() {
        NeoLog.i("checkStatus");
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> mapKey = new HashMap<>();
                    mapKey.put("op_id", NeoData.getInstance().getOpId());
                    mapKey.put("game_id", NeoData.getInstance().getGameId());
                    mapKey.put("version", gVersion);
                    mapKey.put("is_test", ismTest);
                    HttpResult httpResult = new HttpResult();
                    String result = httpResult.doGet(NeoUrl.checkReview(), mapKey);
                    NeoLog.i("check gamVversion:" + result);
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    // Code 113 shows the server message as a toast and stops the chain: init is
                    // not called, nothing is retried and no callback method fires.
                    if (code == 113) {
                        ToastHelper.toast(activity, "code:" + code + " , msg:" + msg);
                    } else {
                        init();
                    }
                } catch (SocketTimeoutException e) {
                    NeoLog.e("checkStatus SocketTimeoutException:" + e.getLocalizedMessage());
                    reCheckUpdate(NeoResultCode.TIME_OUT, "checkStatus SocketTimeoutException:" + e.getLocalizedMessage(), "", "");
                } catch (Exception e) {
                    NeoLog.e("checkStatus Exception:" + e.getLocalizedMessage());
                    reCheckUpdate(NeoResultCode.CHECK_ERROR, "checkStatus SocketTimeoutException:" + e.getLocalizedMessage(), "", "");
                }
            }
        });
    }

    /**
     * While reCheck is at most 3 it sleeps 1000 ms on the calling thread and restarts from
     * checkUpdate, so a run of failures gives four automatic retries (counter values 0 to 3)
     * before the fifth failure reaches initFail with that failure's code and message.
     */
    private void reCheckUpdate(final int code, final String mess, String data, String sign) {
        NeoLog.i("reCheckUpdate########");
        if (reCheck<=3) {
            try {
                NeoLog.i("Thread.sleep will reCheck soon########" + reCheck);
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            checkUpdate();
        }else {
            initFail(code, mess, data, sign);
        }
        reCheck ++;
    }

    /**
     * Third server step: an encrypted POST that returns the SDK configuration, run on a background
     * thread. A code of 0 moves on to hotUpdate, and anything else is retried.
     */
    public void init() {
        NeoLog.i("android initSDK########");
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    /*验证时间戳*/
                    long lvTimes = NeoUtils.getTimes(true);
                    if (lvTimes == 0) {
                        reCheckUpdate(NeoResultCode.INIT_FALIED, "init timeStamp error:getTimestamp is null", "", "");
                        return;
                    }

                    //请求sdk接口加密数据类
                    HashMap<String, Object> infoMap = new HashMap<>();
                    // Integer.valueOf throws NumberFormatException for a non-numeric opId, gameId
                    // or resource version; that is caught below and retried as INIT_EXCEPTION.
                    infoMap.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    infoMap.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    infoMap.put("hashValue", NeoUtils.getKeyHash(activity));
                    infoMap.put("md5Value", NeoUtils.getSignMD5(activity));
                    infoMap.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                    infoMap.put("sdkResourceVersion", Integer.valueOf(NeoData.getInstance().getSdkResourceVersion()));
                    infoMap.put("gameVersion", gVersion);
                    infoMap.put("isTest", ismTest);
                    infoMap.put("deviceId", NeoUtils.getDEVICE_ID(activity));
                    infoMap.put("timestamp", lvTimes);
                    // The full info map, including device id, key hash, signature MD5 and
                    // timestamp, is serialized to JSON and passed through NeoUtils.getData with
                    // the secret and IV, and the result is sent as the request data. Line breaks
                    // are stripped from the secret, IV and output so encoded values go out on a
                    // single line.
                    String json = NeoUtils.getJson(infoMap);
                    String key = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String newIv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    String data = NeoUtils.getData(json, key, newIv).replaceAll("\r\n|\r|\n", "");

                    // The sign field is NeoUtils.getRSA applied to the IV followed by the secret,
                    // using the configured public key.
                    String sign = NeoUtils.getRSA(newIv + key, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");

                    // Only the non-sensitive identifiers are sent as plain parameters alongside
                    // the encoded data.
                    HashMap<String, Object> mapKey = new HashMap<>();
                    mapKey.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    mapKey.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    mapKey.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                    mapKey.put("sdkResourceVersion", Integer.valueOf(NeoData.getInstance().getSdkResourceVersion()));
                    mapKey.put("gameVersion", gVersion);
                    mapKey.put("isTest", ismTest);

                    HttpResult httpResult = new HttpResult();
                    String result = httpResult.dataPost(NeoUrl.initUrl(), mapKey, data, sign);
                    NeoLog.i("init result:" + result);
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    if (code == 0) {
                        // The response's data field is decoded with the same secret and IV used
                        // for the request, and the resulting JSON text drives hotUpdate.
                        String base64Info = object.getString("data");
                        String info = NeoUtils.decryptFromBase64(base64Info, key, newIv).replaceAll("\r\n|\r|\n", "");
                        NeoLog.i("init result info:" + info);
                        hotUpdate(info);
                    } else {
                        // The request's data and sign are passed on so that, if retries run out,
                        // initFail can include them in the saved log.
                        reCheckUpdate(code, "init error code:" + code + " , msg" + msg, data, sign);
                    }
                } catch (SocketTimeoutException e) {
                    NeoLog.e("init SocketTimeoutException:" + e.getLocalizedMessage());
                    reCheckUpdate(NeoResultCode.TIME_OUT, "init SocketTimeoutException:" + e.getMessage(), "", "");
                } catch (Exception e) {
                    NeoLog.e("init Exception:" + e.getLocalizedMessage());
                    reCheckUpdate(NeoResultCode.INIT_EXCEPTION, "init Exception:" + e.getMessage(), "", "");
                }
            }
        });
    }

    /**
     * Decides, from the decrypted init JSON, whether to download new SDK resources or finish init
     * at once; a parse error or a missing field is retried with DOWNLOAD_ERROR.
     */
    private void hotUpdate(String info) {
        try {
            JSONObject obj = new JSONObject(info);
            int updata = obj.getInt("open_hotupdate");
            // After three hot-update rounds the server flag is overridden, so init finishes with
            // the current resources rather than downloading again.
            if (isHot >= 3) {
                updata = 0;
                NeoLog.e("Too many hot update retries no longer hot update：" + updata);
            }
            if (updata == 0) {
                initSuccess(NeoUtils.StringToMap(info));
            } else {
                String downUrl = obj.getString("sdkHotUpdateCdn");
                int newResourceVersion = obj.getInt("sdkHotUpdateResourceVersion");
                if (newResourceVersion == 0) {
                    initSuccess(NeoUtils.StringToMap(info));
                } else {
                    // Compares the server resource version with the local one. Example: local 5
                    // and server 6 give re 1, so a single file is downloaded; server 8 gives re 3,
                    // so a zip is downloaded; server 5 or lower gives re 0 or less, and init
                    // succeeds without downloading.
                    int re = newResourceVersion - Integer.valueOf(NeoData.getInstance().getSdkResourceVersion());
                    if (re == 1) {
                        NeoLog.i("hotForFile");
                        // On this path and the zip path neither initSuccess nor initFail is called
                        // here, so completion is left to the download code.
                        DownloadFactory.getInstance().downloadForFile(downUrl, newResourceVersion);
                    } else if (re > 1) {
                        NeoLog.i("hotForZip");
                        DownloadFactory.getInstance().downloadForZip(downUrl, newResourceVersion);
                    } else {
                        initSuccess(NeoUtils.StringToMap(info));
                    }
                }
            }
        } catch (Exception e) {
            NeoLog.e("hotUpdate Exception:" + e.getLocalizedMessage());
            reCheckUpdate(NeoResultCode.DOWNLOAD_ERROR, "hotUpdate Exception:" + e.getMessage(), "", "");
        }
    }

    /**
     * Marks the SDK as initialized, stores the response map, reports it to the game as JSON on the
     * UI thread and then applies the server flags for logging, servers, login buttons and payment.
     */
    public void initSuccess(final Map initStr) {
        isInit = true;
        NeoLog.i("initSuccess!");

        setSdkInitMap(initStr);
        NeoManager.getInstance().getContext().runOnUiThread(new Runnable() {  //放在回调主线程中进行
            @Override
            public void run() {
                callBack.onInitSuccess(NeoUtils.mapToJSON(initStr).toString());
            }
        });

        // The same event name is logged on failure with the error code, so 0 marks a successful
        // init.
        NeoUtils.logOnClick("dc_neo_sdk_init", 0);

        //client_log
        String lv = initStr.get("client_log").toString();
        String[] lvArr = lv.split(",");
        NeoLog.setDebugLog(lvArr[0].equals("1"));
        if (lvArr.length >= 3) {
            NeoLog.setDebugLog(lvArr[0].equals("1"));  //控制台日志
            Collections.getInstance().setOpenCoreLog(lvArr[1].equals("1"));   //核心日志
            Collections.getInstance().setOpenLog(lvArr[2].equals("1"));
        } else if (lvArr.length == 2) {
            NeoLog.setDebugLog(lvArr[0].equals("1"));
            Collections.getInstance().setOpenCoreLog(lvArr[1].equals("1"));
            Collections.getInstance().setOpenLog(false);
        } else {
            NeoLog.setDebugLog(lvArr[0].equals("1"));
            Collections.getInstance().setOpenCoreLog(false);
            Collections.getInstance().setOpenLog(false);
        }

        //服务器管理规则
        String addMyServerRule = initStr.get("add_my_server_rule").toString();
        // The comma-separated rule list is handed to ServersManager as an array, unchanged.
        String[] ruleArr = addMyServerRule.split(",");
        ServersManager.getInstance().setLvStr(ruleArr);
        SDKData.getInstance().setMapValue("isShowFB", initStr.get("facebook").toString());
        SDKData.getInstance().setMapValue("isShowGG", initStr.get("google").toString());

        // This edits the map stored above, which is the same object as initStr; SDKData's isShowGG
        // has already been copied from the original value and is not changed by this.
        if (NeoData.getInstance().getOpId().equals("2111") && !NeoUtils.checkGoogle(activity)) {
            getInstance().getSdkInitMap().put("google", "0");
        }
        SDKData.getInstance().setMapValue("status", initStr.get("status").toString());
        // Any missing key in this block throws on toString and skips the remaining steps, so
        // startService and setIsReg run only if all three payment fields are present.
        try {
            String paymentwall = initStr.get("paymentwall").toString(); //当值为1时，代表开启支付
            String defaultPay = initStr.get("default_pay").toString(); //当值为1时，表示优先走google pay
            String payments = initStr.get("paymentwall_buff").toString();
            setOpenPayMent(paymentwall.equals("1"));
            setPaymentWall(payments);
            setOpengoogle(defaultPay.equals("1"));
            NeoLog.i("payments:" + paymentWall);
            NeoManager.getInstance().startService();
            setIsReg(Integer.valueOf(initStr.get("is_reg_open").toString()));
        } catch (Exception e) {
            NeoLog.e("startService Exception：" + e.getLocalizedMessage());
        }

        NeoLog.i("init getUserInfo：");
        // These two background reads only log the saved account details; their failures are logged
        // as warnings and do not affect the init result.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> userInfo = SaveUserInfo.getInstance().getUserInfo(activity);
                    Object type = userInfo.get("type");
                    Object acc = userInfo.get("account");
                    NeoLog.i("acount:" + acc + " ， type:" + type);
                } catch (Exception e) {
                    NeoLog.w("init getUserInfo Exception：" + e.getLocalizedMessage());
                }
            }
        });
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo userLoginInfo = LoginManager.getInstance().getUserLoginInfo(activity);
                    NeoLog.i("getUserLoginInfo acount:" + userLoginInfo.getAccount());
                } catch (Exception e) {
                    NeoLog.w("init getUserLoginInfo  Exception：" + e.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Resets the retry counter, so a restart from the dialog gets the full retry budget again,
     * then reports the error. The callback's onInitError runs on every call, even when a dialog is
     * already visible.
     */
    public void initFail(final int code, String mess, String data, String sign) {
        reCheck =0;
        NeoUtils.logOnClick("dc_neo_sdk_init", code);

        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onInitError("" + code, mess);
                // A new dialog is built only when none is showing; otherwise repeated failures
                // would stack dialogs. The error log is saved only on this branch.
                if (failDialog == null || !failDialog.isShowing()) {
                    Collections.getInstance().saveLog(activity, Constants.NEO_SDK_INIT, "2", NeoUtils.getPostData(data, sign), NeoUtils.getErrorMsg(code, "初始化失败code:" + code + " , msg" + mess), "");
                    int neoDialog = ResUtil.getInstance(NeoManager.getInstance().getContext()).getIdentifier("neoDialog", "style");
                    updateDialog = new AlertDialog.Builder(NeoManager.getInstance().getContext(), neoDialog);
                    updateDialog.setCancelable(false);
                    updateDialog.setOnKeyListener(keylistener);
                    // The dialog cannot be cancelled; its only button reruns the whole chain from
                    // checkUpdate.
                    failDialog = updateDialog.setTitle("Init Fail")
                            .setMessage("CODE:" + code + ".\nPlease click to try again!")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkUpdate();
                                    dialog.dismiss();
                                }
                            }).show();
                }

            }
        });
    }

    /**
     * Shows the update prompt or skips it. Status 1 always shows a dialog with only the update
     * button; status 2 is skipped on mobile data or when the user chose "later" recently, and
     * otherwise shows both buttons.
     */
    public void showUpdate(final String url, final int status, final LVCallback callback) {
        //弹出可选更新
        boolean verision = TextUtils.isEmpty(PreferencesUtils.readFromPreferences(NeoManager.getInstance().getContext(), Constants.INIT_UPDATE, Constants.INIT_UPDATE));
        Integer isDo = 1;
        boolean isTips = false;
        if (!verision) {
            NeoLog.i("onUpdataOver time has:");
            long lastTime = Long.valueOf(PreferencesUtils.readFromPreferences(NeoManager.getInstance().getContext(), Constants.INIT_UPDATE, Constants.INIT_UPDATE));
            long currentTime = NeoUtils.getTimes(false);
            // The saved time comes from getTimes(false) in the later-button handler, so the
            // difference uses the same units; it is compared with 3600*24*30*6 = 15,552,000, which
            // is 180 days if those units are seconds.
            long l = currentTime - lastTime;
            if (l <= 3600 * 24 * 30 * 6) { //6个月
                isTips = true;
            }
        }
        /**如果是mobile 不提示*/
        if (status == 2 && NeoData.getInstance().getNetworkData().equals("mobile")) {
            NeoLog.i("onUpdataOver is mobile, to init !");
            if (null != callback) {
                callback.call(isDo);
            }
            return;
        }
        if (status == 2 && isTips) {
            NeoLog.i("onUpdataOver to init !");
            if (null != callback) {
                callback.call(isDo);
            }
            return;
        }

        // The dialog views are built on the UI thread because showUpdate is called from
        // checkUpdate's background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tips = NeoLanguageData.getInstance().getMap().get("Neo_update_text") + "";
                String ok = NeoLanguageData.getInstance().getMap().get("Neo_updata_ok") + "";
                String cancel = NeoLanguageData.getInstance().getMap().get("Neo_updata_cancel") + "";
                // For game ids "181" and "175" the message text comes from a different language
                // key; every other game uses Neo_update_text.
                if (NeoData.getInstance().getGameId().equals("181")){
                    tips = NeoLanguageData.getInstance().getMap().get("Neo_goc_updata") + "";
                }else if (NeoData.getInstance().getGameId().equals("175")){
                    tips = NeoLanguageData.getInstance().getMap().get("Neo_lop_updata") + "";
                }
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // With no cancel and no OK callback on the update button, a status 1 dialog stays
                // open and init does not go on past it.
                dialog.setCancelable(false);

                RelativeLayout rl_dialog = new RelativeLayout(activity);
                // The whole dialog is built in code as a white rounded rectangle, and the title
                // shows the game version passed to initSDK.
                rl_dialog.setBackground(NeoUtils.createRectangleDrawable(Color.WHITE, Color.WHITE, 0, 20));

                RelativeLayout.LayoutParams rl_dialog_rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rl_dialog_rlp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rl_dialog_rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                rl_dialog_rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                //标题
                RelativeLayout.LayoutParams title_rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                title_rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                title_rlp.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()));
                title_rlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, activity.getResources().getDisplayMetrics());
                TextView dialog_title = new TextView(activity);
                String title = NeoLanguageData.getInstance().getMap().get("Neo_update") + "";
                dialog_title.setText(title +"("+ gVersion +")");
                dialog_title.setTextColor(Color.BLACK);
                rl_dialog.addView(dialog_title, title_rlp);

                //更新文案
                RelativeLayout.LayoutParams tip_rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tip_rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                tip_rlp.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()));
                tip_rlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
                TextView dialog_tip = new TextView(activity);
                dialog_tip.setText(tips);
                dialog_tip.setTextColor(Color.BLACK);
                rl_dialog.addView(dialog_tip, tip_rlp);

                // The "later" button is added only for the optional update. It saves the current
                // time, so the prompt is suppressed within the window above, then lets init
                // continue and closes the dialog.
                if (status == 2) {
                    //稍后更新
                    RelativeLayout.LayoutParams later_rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    later_rlp.setMarginStart((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()));
                    later_rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, activity.getResources().getDisplayMetrics());
                    later_rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, activity.getResources().getDisplayMetrics());
                    later_rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    later_rlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, activity.getResources().getDisplayMetrics());
                    later_rlp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
                    Button btn_later = new Button(activity);
                    btn_later.setPadding(0, 0, 0, 0);
                    btn_later.setText(cancel);
                    btn_later.setAllCaps(false);
                    btn_later.setTextColor(Color.WHITE);
                    btn_later.setBackground(NeoUtils.createRectangleDrawable(activity.getResources().getColor(ResUtil.getInstance(activity).getIdentifier("colorMediumSeaGreen", "color")), Color.WHITE, 0, 10));
                    NeoUtils.setOnTouch(btn_later);
                    btn_later.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long currentTime = NeoUtils.getTimes(false);
                            PreferencesUtils.savePreferences(NeoManager.getInstance().getContext(), Constants.INIT_UPDATE, Constants.INIT_UPDATE, currentTime + "");
                            if (null != callback) {
                                callback.call(isDo);
                            }
                            dialog.dismiss();
                        }
                    });
                    rl_dialog.addView(btn_later, later_rlp);
                }

                //马上更新
                RelativeLayout.LayoutParams now_rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                now_rlp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, activity.getResources().getDisplayMetrics());
                now_rlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, activity.getResources().getDisplayMetrics());
                now_rlp.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()));
                now_rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                now_rlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, activity.getResources().getDisplayMetrics());
                now_rlp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
                Button btn_now = new Button(activity);
                btn_now.setPadding(0, 0, 0, 0);
                btn_now.setText(ok);
                btn_now.setAllCaps(false);
                btn_now.setTextColor(Color.WHITE);
                btn_now.setBackground(NeoUtils.createRectangleDrawable(activity.getResources().getColor(ResUtil.getInstance(activity).getIdentifier("colorMediumSeaGreen", "color")), Color.WHITE, 0, 10));
                NeoUtils.setOnTouch(btn_now);
                btn_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-empty server URL opens in a viewer activity; an empty one falls
                        // back to NeoUtils.openMarket. The new-task flag is added because the
                        // start goes through the context from NeoManager.
                        if (!TextUtils.isEmpty(url)) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setData(Uri.parse(url));
                            NeoManager.getInstance().getContext().startActivity(i);
                        } else {
                            NeoUtils.openMarket(NeoManager.getInstance().getContext());
                        }

                    }
                });
                rl_dialog.addView(btn_now, now_rlp);

                dialog.setContentView(rl_dialog, rl_dialog_rlp);
                dialog.show();

            }
        });

    }

    /**
     * Registers a NetworkCallbackImpl with an empty NetworkRequest built by default; each initSDK
     * call registers another one, and none is unregistered here.
     */
    public void network() {
        NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();
        NetworkRequest request =
                new NetworkRequest.Builder().build();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (manager != null) {
            manager.registerNetworkCallback(request, networkCallback);
        }

    }


    public String getgVersion() {
        return gVersion;
    }

    public String getIsMTest() {
        return ismTest;
    }

    public InitCallBack getCallBack() {
        return callBack;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    /**
     * Returns the live map from the init response, not a copy, so changes made by callers are seen
     * by later readers.
     */
    public Map<String, Object> getSdkInitMap() {
        return sdkInitMap;
    }

    public void setSdkInitMap(Map<String, Object> sdkInitMap) {
        this.sdkInitMap = sdkInitMap;
    }

    /**
     * Adds to the counter instead of replacing it; hotUpdate stops downloading once the total
     * reaches 3.
     */
    public void setIsHot(int isHot) {
        this.isHot += isHot;
    }


    public boolean isOpenPayMent() {
        return isOpenPayMent;
    }

    public void setOpenPayMent(boolean openPayMent) {
        isOpenPayMent = openPayMent;
    }

    public boolean isOpengoogle() {
        return isOpengoogle;
    }

    public void setOpengoogle(boolean openGoogle) {
        isOpengoogle = openGoogle;
    }

    public String getPaymentWall() {
        return paymentWall;
    }

    public void setPaymentWall(String paymentWall) {
        this.paymentWall = paymentWall;
    }

    public int getIsReg() {
        return isReg;
    }

    public void setIsReg(int isReg) {
        this.isReg = isReg;
    }
}
