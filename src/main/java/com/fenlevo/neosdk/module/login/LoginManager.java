/*
 * Runs the SDK's account session. Login either opens the login screen or silently re-checks a
 * stored token with the server, and password login and sign-up requests run on worker threads.
 * Results reach the InitCallBack on the UI thread. Each request body is JSON encrypted with the
 * configured secret and IV, sent with a signature made by encrypting IV plus key with the public
 * key. Server codes 101 and 104 trigger one-second-spaced retries that share the reCheck counter.
 * The user is held in mUserLoginInfo and serialized to a private file, while SaveUserInfo keeps a
 * separate map copy. The act and callBack fields must be set by login or setAct before any verify,
 * success or failure path runs, because all of them dereference these fields.
 */
package com.fenlevo.neosdk.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlevo.neosdk.base.Constants;
import com.fenlevo.neosdk.base.NEOChangeLanguage;
import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.base.NeoResultCode;
import com.fenlevo.neosdk.base.NeoUrl;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.base.push.NotificationUtil;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.log.Collections;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.login.thirdLogin.ThirdLoginManager;
import com.fenlevo.neosdk.module.login.thirdLogin.facebook.FacebookManager;
import com.fenlevo.neosdk.module.login.thirdLogin.google.GooglePlusManager;
import com.fenlevo.neosdk.module.loginview.NeoLoginActivity;
import com.fenlevo.neosdk.module.loginview.NeoLoginDialog;
import com.fenlevo.neosdk.module.loginview.NeoSignUpView;
import com.fenlevo.neosdk.module.loginview.NeoViewLogin;
import com.fenlevo.neosdk.module.pay.PayManager;
import com.fenlevo.neosdk.platform.NeoPlatform;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：登录
 */

public class LoginManager {
    /**
     * Activity used for toasts, file access, starting activities and Firebase. It is replaced on
     * each login or setAct call, so later results use whichever activity was set last.
     */
    private Activity act;
    /**
     * Created lazily on the first getInstance call, without synchronization.
     */
    private static LoginManager loginManager;
    /**
     * In-memory copy of the logged-in user, filled by setLoginInfo and cleared by clearLoginInfo.
     * While it is null, getUserLoginInfo reads the serialized file instead.
     */
    private UserInfo mUserLoginInfo;

    /**
     * Private so the only instance comes from getInstance.
     */
    private LoginManager(){

    }
    /**
     * Returns the shared manager, creating it on the first call.
     */
    public static final LoginManager getInstance() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    //---------------------------------login start----------------------------------------
    private InitCallBack callBack;

    /**
     * Entry point for login. Device and push token ids go into SDKData, then a path is chosen. A
     * missing stored user, account or token opens the login screen. Otherwise stored types 1 and 2
     * are first checked with ThirdLoginManager, and a passing check leads to fastLoginVerify. Any
     * exception also ends at the login screen, for example a null saved map or one without "type".
     */
    public void login(Activity act, InitCallBack callBack) {
        this.callBack = callBack;
        this.act = act;
        SDKData.getInstance().setMapValue("deviceId", NeoUtils.getDEVICE_ID(act));
        SDKData.getInstance().setMapValue("firebaseId", NotificationUtil.getInstance().getFireBaseTokenId());
        try {
            // The map from SaveUserInfo and the UserInfo from the serialized file are two separate
            // stores. The type below comes from the map, so fast login needs both to be present.
            Map user = SaveUserInfo.getInstance().getUserInfo(act);
            boolean isFastLogin = true;
            UserInfo userLoginInfo = getUserLoginInfo(act);
            // Both values are required because fastLoginVerify sends them as the credentials.
            if (userLoginInfo == null
                    || userLoginInfo.getAccount() == null
                    || userLoginInfo.getAccessToken() == null) {
                openLoginView(act);
            } else {
                // A missing "type" key makes toString throw NullPointerException, which the catch
                // below turns into opening the login screen.
                int type = Integer.valueOf(user.get("type").toString());
                // Only types 1 and 2 go through the third-party check. Every other type keeps
                // isFastLogin true and goes straight to server verification.
                if (type == 1 || type == 2) {
                    isFastLogin = ThirdLoginManager.getInstance().checkLogin(type);
                }
                NeoLog.i("ThirdLoginManager ischeck:" + isFastLogin);
                if (isFastLogin) {
                    NeoUtils.logOnClick("dc_neo_sdk_fastlogin_call", 0);
                    // Returns at once. The outcome arrives later through fastLoginSuccess or
                    // fastLoginFail on a worker thread.
                    fastLoginVerify();
                } else {
                    ToastHelper.toast(act, "Third-party login authorization expired, please log in again");
                    openLoginView(act);
                }
            }
        } catch (Exception e) {
            // 没有获取到用户信息
            NeoLog.i("user is null");
            openLoginView(act);

        }
    }

    /**
     * Starts NeoLoginActivity unless the login dialog exists and is showing, so repeated calls do
     * not stack login screens.
     */
    public void openLoginView(Activity act) {
        if (NeoLoginDialog.getInstance().getDialog()!=null && NeoLoginDialog.getInstance().getDialog().isShowing()) {
            NeoLog.e("NeoLoginDialog Not closed, no operation！");
        } else {
            NeoLog.e("openLoginView NeoLoginDialog！");
            act.startActivity(new Intent(act, NeoLoginActivity.class));
        }

    }

    /**
     * 登录是否成功状态
     */
    private boolean isLogin = false;

    //登录失败处理
    public void LoginFail(int errorCode, String msg, String postData, String postSign) {
        // Final failure path for password login and sign-up. It resets the shared retry counter so
        // the next attempt gets its full retries, and closes the progress dialog. It records the
        // error code as a click event and saves a log entry with status "2", the encrypted request
        // and sign, and the error text. The login screen is left as it is.
        NeoLog.i("LoginFail:" + errorCode + " , msg:" + msg);
        reCheck = 0;
        ProgressUtil.getInstance().closeProgressDialog();
        NeoUtils.logOnClick("dc_neo_sdk_login", errorCode);
        Collections.getInstance().saveLog(act, Constants.NEO_SDK_LOGIN,
                "2", NeoUtils.getPostData(postData, postSign),
                NeoUtils.getErrorMsg(errorCode, "LoginFail" + " code:" + errorCode + " , msg:" + msg), "");
    }

    /**
     * Failure path with no server request or retry count involved: it marks the user logged out,
     * closes progress and toasts the message on act.
     */
    public void loginFail(String msg) {
        isLogin = false;
        ProgressUtil.getInstance().closeProgressDialog();
        ToastHelper.toast(act, "error msg:" + msg);

    }

    /**
     * Final failure for silent login, reached after retries run out or on an unhandled server
     * code. It resets reCheck and opens the login screen so credentials can be entered, then saves
     * the same kind of failure log as LoginFail.
     */
    public void fastLoginFail(int errorCode, String msg, String postData, String postSign) {
        reCheck = 0;
        NeoLog.i("fastLoginFail to ShowLoginView");
        ProgressUtil.getInstance().closeProgressDialog();
        NeoUtils.logOnClick("dc_neo_sdk_login", errorCode);
        openLoginView(act);
        Collections.getInstance().saveLog(act, Constants.NEO_SDK_LOGIN,
                "2", NeoUtils.getPostData(postData, postSign),
                NeoUtils.getErrorMsg(errorCode, "fastLoginFail" + " code:" + errorCode + " , msg:" + msg), "");
    }

    /**
     * Opens the URL with an ACTION_VIEW intent in its own task, started from act.
     */
    public void showIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        act.startActivity(intent);
    }

    //登录成功处理
    public void loginSuccess(Map user) {
        // Reset first so a later login attempt starts with all retries available.
        reCheck = 0;
        // Drops any VIP state left from the previous account.
        VipManager.getInstance().clearVip();
        // With the "login" transfer flag set, the SDK's dialog and the activity it holds are
        // closed here. Otherwise only NeoPlatform is notified.
        if (NeoUtils.isTransfer("login")) {
            NeoLoginDialog.getInstance().dismiss();
            try {
                // Wrapped so a failure while finishing the dialog's activity does not stop the
                // rest of the success path.
                NeoLoginDialog.getInstance().getAct().finish();
            } catch (Exception e) {
                NeoLog.e("NeoLoginDialog getAct Exception:" + e.getLocalizedMessage());
            }
        } else {
            NeoPlatform.getInstance().loginSuccess();
        }

        // The session goes into both stores. setLoginInfo fills mUserLoginInfo and the file, and
        // SaveUserInfo keeps the raw map that login and fastLoginSuccess read back later.
        isLogin = true;
        setLoginInfo(act, user);
        SaveUserInfo.getInstance().setUserInfo(act, user);
        // This method is called from loginVerify's worker thread, so the toast and the game
        // callback are posted to act's UI thread. The callback gets the whole server user map as
        // JSON.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Neo_login_success
                ToastHelper.toast(NeoManager.getInstance().getContext(), NeoLanguageData.getInstance().getMap().get("Neo_login_success") + "");
                callBack.onLoginSuccess(NeoUtils.mapToJSON(user).toString());
                // An active "pay" transfer resumes the payment flow once login has been reported.
                if (NeoUtils.isTransfer("pay")) {
                    PayManager.getInstance().onResume();
                }
            }
        });
        NeoUtils.logOnClick("dc_neo_sdk_login", 1);
        // For type 0 only, the login and sign-up views each store their own account data through
        // saveAccountInfo and toSaveUser.
        if (Integer.valueOf(user.get("type").toString()) == 0) {
            NeoViewLogin.getInstance().saveAccountInfo();//保存登录信息
            NeoSignUpView.getInstance().toSaveUser();//保存注册信息

        }
        try {
            // String concatenation turns a missing account into "null" rather than throwing.
            FirebaseAnalytics.getInstance(act).setUserId(user.get("account") + "");
        } catch (Exception e) {
            NeoLog.e("setUserId Exception:" + e.getLocalizedMessage());

        }
    }


    /**
     * Success path for silent login. The user is read back from SaveUserInfo, not from the server
     * reply, so the callback gets the map saved at the last full login. The event is logged with
     * value 2, where a full login logs 1.
     */
    public void fastLoginSuccess() {
        NeoLog.i("fastLoginSuccess########");
        reCheck = 0;
        isLogin = true;
        final Map user = SaveUserInfo.getInstance().getUserInfo(act);
        // Posted on NeoManager's context activity, which need not be the same object as act.
        NeoManager.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NeoUtils.showLoginToast(act);
                callBack.onLoginSuccess(NeoUtils.mapToJSON(user).toString());
                if (NeoUtils.isTransfer("pay")) {
                    PayManager.getInstance().onResume();
                }
            }
        });
        NeoUtils.logOnClick("dc_neo_sdk_login", 2);
        try {
            FirebaseAnalytics.getInstance(act).setUserId(user.get("account") + "");
        } catch (Exception e) {
            NeoLog.e("setUserId Exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * Retry counter shared by reFastLogin and reLogin. Every success and every final failure sets
     * it back to 0.
     */
    private int reCheck = 0;

    /**
     * 重试fastlogin，失败直接弹出登录页
     *
     * @param errorCode
     * @param msg
     */
    private void reFastLogin(int errorCode, String msg, String postData, String postSign) {
        // With the check reCheck <= 3, retries happen while the counter is 0 to 3. Trace: failures
        // raise it to 1, 2, 3 and 4 with a retry each time, and at 4 the else branch calls
        // fastLoginFail. So the first attempt is followed by at most four retries.
        NeoLog.i("reFastLogin########");

        if (reCheck <= 3) {
            reCheck++;
            try {
                NeoLog.i("Thread.sleep will reCheck soon########" + reCheck);
                // The sleep blocks the current worker thread, and the next attempt then runs on a
                // fresh worker started by fastLoginVerify.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            fastLoginVerify();
        } else {
            fastLoginFail(errorCode, msg, postData, postSign);
        }
    }

    /**
     * Checks the stored account and token with the server off the UI thread. The full request
     * carries signature hashes, versions, credentials, push and device ids and a timestamp,
     * encrypted with secret and IV into postData. A plain map with identifying fields is posted
     * alongside it. Code 0 succeeds, codes 101 and 104 retry, and any other code fails at once.
     */
    public void fastLoginVerify() {
        NeoLog.i("android fastLoginVerify########");
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read again here. A null result throws NullPointerException at the first
                    // getter below, which the generic catch turns into a retry.
                    final UserInfo userLoginInfo = getUserLoginInfo(act);
                    long timestamp = NeoUtils.getTimes(true);
                    // A zero timestamp counts as unavailable, so the attempt is retried without
                    // sending anything.
                    if (timestamp == 0) {
                        reFastLogin(NeoResultCode.FAST_LOGIN_FAILED, "fastLoginVerify timeStamp error:getTimestamp is null", "", "");
                        return;
                    }

                    HashMap<String, Object> postHashMap = new HashMap<>();
                    postHashMap.put("opId", NeoData.getInstance().getOpId());
                    postHashMap.put("gameId", NeoData.getInstance().getGameId());
                    postHashMap.put("hashValue", NeoUtils.getKeyHash(act));
                    postHashMap.put("md5Value", NeoUtils.getSignMD5(act));
                    postHashMap.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                    postHashMap.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                    postHashMap.put("account", userLoginInfo.getAccount());
                    postHashMap.put("token", userLoginInfo.getAccessToken());
                    postHashMap.put("userType", userLoginInfo.getType());
                    postHashMap.put("firebaseId", NotificationUtil.getInstance().getFireBaseTokenId());
                    postHashMap.put("deviceId", NeoUtils.getDEVICE_ID(act));
                    postHashMap.put("timestamp", timestamp);
                    String result = NeoUtils.getJson(postHashMap);

                    // Line breaks are removed from key, IV, encrypted data and sign, so each is
                    // sent as one unbroken string.
                    String key = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    String postData = NeoUtils.getData(result, key, iv).replaceAll("\r\n|\r|\n", "");
                    // The signed input is the IV followed by the key, in that order.
                    String postSign = NeoUtils.getRSA((iv + key), NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");

                    // Cleartext parameters sent next to the encrypted payload. They repeat ids and
                    // credentials but leave out the hashes, push and device ids, and timestamp.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("opId", NeoData.getInstance().getOpId());
                    map.put("gameId", NeoData.getInstance().getGameId());
                    map.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                    map.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                    map.put("account", userLoginInfo.getAccount());
                    map.put("token", userLoginInfo.getAccessToken());
                    map.put("userType", userLoginInfo.getType());

                    String resultLogin = new HttpResult().dataPost(NeoUrl.fastLogin(), map, postData, postSign);
                    NeoLog.i("fastLoginVerify result:" + resultLogin);
                    // A reply that is not JSON, or that lacks "code" or "msg", throws
                    // JSONException, which the generic catch retries as FAST_LOGIN_FAILED.
                    JSONObject jsonResult = new JSONObject(resultLogin);
                    int code = jsonResult.getInt("code");
                    String msg = jsonResult.getString("msg");
                    if (code == 0) {
                        fastLoginSuccess();
                    } else if (code == 101) {
                        reFastLogin(code, "fastLoginVerify error" + " code:" + code + " , msg" + msg, postData, postSign);
                    } else if (code == 104) {
                        // The return value is discarded, so any effect of this call stays inside
                        // getTimes before the retry.
                        NeoUtils.getTimes(true);
                        reFastLogin(code, "fastLoginVerify error" + " code:" + code + " , msg" + msg, postData, postSign);
                    } else {
                        fastLoginFail(code, msg, postData, postSign);
                    }


                } catch (SocketTimeoutException e) {
                    // postData and postSign are out of scope here, so the retry and any final log
                    // carry empty strings.
                    NeoLog.e("fastLoginVerify SocketTimeoutException:" + e.getLocalizedMessage());
                    reFastLogin(NeoResultCode.TIME_OUT, "fastLoginVerify SocketTimeoutException:" + e.getMessage(), "", "");
                } catch (Exception e) {
                    NeoLog.e("fastLoginVerify Exception:" + e.getLocalizedMessage());
                    reFastLogin(NeoResultCode.FAST_LOGIN_FAILED, "fastLoginVerify Exception:" + e.getMessage(), "", "");
                }
            }
        });

    }

    /**
     * Same retry scheme as reFastLogin, replaying loginVerify with the original arguments. Once
     * reCheck passes 3, it toasts msg and calls LoginFail. The counter is shared, so a password
     * login started while a silent login is still retrying continues that count.
     */
    private void reLogin(boolean isLogin, String username, String password, int type, String email, String code, int errorCode, String msg, String postData, String postSign) {
        NeoLog.i("reLogin########");
        if (reCheck <= 3) {
            reCheck++;
            try {
                NeoLog.i("Thread.sleep will reCheck soon########" + reCheck);
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            loginVerify(isLogin, username, password, type, email, code);
        } else {
            ToastHelper.toast(act, msg);
            LoginFail(errorCode, msg, postData, postSign);
        }
    }


    /**
     * Runs password login when isLogin is true and sign-up otherwise, on a worker thread. The
     * request is built and encrypted as in fastLoginVerify, but carries username, password, email
     * and an optional code. On code 0 the "data" field is decrypted into the user map for
     * loginSuccess, and codes 101 and 104 retry. Any other code calls LoginFail and may show a
     * code image. The parameter isLogin hides the field of the same name.
     */
    public void loginVerify(final boolean isLogin, final String username, final String password, final int type,
                            final String email, final String codeing) {
        NeoLog.i("android loginVerify########");
        ThreadUtil.runInSubThread(new Runnable() {

            @Override
            public void run() {
                try {
                    final String url;
                    if (isLogin) {
                        url = NeoUrl.loginVerify();
                    } else {
                        url = NeoUrl.signUp();
                    }
                    //服务器和本地时间同步
                    long timestamp = NeoUtils.getTimes(false);
                    if (timestamp == 0) {
                        timestamp = NeoUtils.getTimes(true);
                        if (timestamp == 0) {
                            reLogin(isLogin, username, password, type, email, codeing, NeoResultCode.LOGIN_FALIED, "loginVerify timeStamp error:getTimestamp is null", "", "");
                            return;
                        }
                    }

                    HashMap<String, Object> postHashMap = new HashMap<>();
                    postHashMap.put("opId", NeoData.getInstance().getOpId());
                    postHashMap.put("gameId", NeoData.getInstance().getGameId());
                    postHashMap.put("hashValue", NeoUtils.getKeyHash(act));
                    postHashMap.put("md5Value", NeoUtils.getSignMD5(act));
                    postHashMap.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                    postHashMap.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                    postHashMap.put("username", username);
                    postHashMap.put("password", password);
                    postHashMap.put("userType", type);
                    postHashMap.put("email", email);
                    // The "code" key is always sent, as an empty string when codeing is null or
                    // empty.
                    if (!TextUtils.isEmpty(codeing)) {
                        postHashMap.put("code", codeing);
                    } else {
                        postHashMap.put("code", "");
                    }

                    postHashMap.put("firebaseId", NotificationUtil.getInstance().getFireBaseTokenId());
                    postHashMap.put("deviceId", NeoUtils.getDEVICE_ID(act));
                    postHashMap.put("timestamp", timestamp);

                    String result = NeoUtils.getJson(postHashMap);
                    String key = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");

                    String postData = NeoUtils.getData(result, key, iv).replaceAll("\r\n|\r|\n", "");
                    String postSign = NeoUtils.getRSA((iv + key), NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");


                    // The password is only in the encrypted payload. The plain map carries ids,
                    // versions, username, email and type.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("opId", NeoData.getInstance().getOpId());
                    map.put("gameId", NeoData.getInstance().getGameId());
                    map.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                    map.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());

                    map.put("username", username);
                    map.put("email", email);
                    map.put("userType", type);

                    String resultLogin = new HttpResult().dataPost(url, map, postData, postSign);
                    NeoLog.i("loginVerify result:" + resultLogin);
                    JSONObject jresult = new JSONObject(resultLogin);
                    int code = jresult.getInt("code");
                    // The reply must contain code, type, msg and data. A missing key throws, and
                    // the attempt is retried as LOGIN_FALIED.
                    int isValidcode = jresult.getInt("type");
                    String msg = jresult.getString("msg");
                    final String dataSign = jresult.getString("data");
                    if (code == 0) {
                        // Decrypted with the same key and IV that this request sent, then
                        // converted to a Map by StringToMap.
                        String data = NeoUtils.decryptFromBase64(dataSign, key, iv).replaceAll("\r\n|\r|\n", "");
                        Map user = NeoUtils.StringToMap(data);
                        loginSuccess(user);
                    } else if (code == 101) {
                        reLogin(isLogin, username, password, type, email, codeing, code, "loginVerify error" + " code:" + code + " , msg" + msg, postData, postSign);
                    } else if (code == 104) {
                        NeoUtils.getTimes(true);
                        reLogin(isLogin, username, password, type, email, codeing, code, "loginVerify error" + " code:" + code + " , msg" + msg, postData, postSign);

                    } else {
                        // A reply type of 1 also toasts the server message before the failure is
                        // recorded.
                        if (isValidcode == 1) {
                            ToastHelper.toast(act, msg);
                        }
                        LoginFail(code, msg, postData, postSign);
                        // Example: data "{}" has length 2 and is skipped. A longer JSON object is
                        // parsed on the UI thread, and its codeUrl image goes to the login or
                        // sign-up view according to isLogin.
                        if (dataSign.length() > 3) {
                            ThreadUtil.runInUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(dataSign);
                                        if (isLogin) {
                                            NeoViewLogin.getInstance().setCodeLayout(NeoUtils.getImage(jsonObject.getString("codeUrl")));
                                        } else {
                                            NeoSignUpView.getInstance().setCodeLayout(NeoUtils.getImage(jsonObject.getString("codeUrl")));
                                        }
                                    } catch (Exception e) {
                                        NeoLog.e("showCodeView:" + e.getLocalizedMessage());
                                    }
                                }
                            });

                        }

                    }

                } catch (SocketTimeoutException e) {
                    NeoLog.e("loginVerify SocketTimeoutException:" + e.getLocalizedMessage());
                    reLogin(isLogin, username, password, type, email, codeing, NeoResultCode.TIME_OUT, "loginVerify SocketTimeoutException:" + e.getMessage(), "", "");
                } catch (Exception e) {
                    NeoLog.e("loginVerify Exception:" + e.getLocalizedMessage());
                    reLogin(isLogin, username, password, type, email, codeing, NeoResultCode.LOGIN_FALIED, "loginVerify Exception:" + e.getMessage(), "", "");

                }
            }
        });

    }

    /**
     * Sets the activity and callback without running login's checks, so later verify, success and
     * failure calls use them.
     */
    public void setAct(Activity act, InitCallBack callBack) {
        this.act = act;
        this.callBack = callBack;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }

    //---------------------------------login end----------------------------------------

    //---------------------------------logout start-------------------------------------
    public void checkLogout() {
        // Logs out with NeoManager's activity and callback.
        logout(NeoManager.getInstance().getContext(), NeoManager.getInstance().getCallBack());
    }

    /**
     * Clears VIP state, the in-memory and file session, the SaveUserInfo map, third-party sessions
     * and game data. It then sets isLogin to false and calls onLogoutSuccess on act's UI thread. A
     * later login finds no stored user and opens the login screen.
     */
    public void logout(final Activity act, final InitCallBack loginCallBack) {
        VipManager.getInstance().clearVip();
        clearLoginInfo(act);
        SaveUserInfo.getInstance().removeAllUser(act);
        ThirdLoginManager.getInstance().logout();
        NeoManager.getInstance().deletGameData();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLogin = false;
                loginCallBack.onLogoutSuccess();
            }
        });
    }
    //---------------------------------logout end-------------------------------------

    //---------------------------------------第三方登录--------------------------------------------
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result unchanged to both third-party managers.
        GooglePlusManager.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

//    -----------------------------------------support -------------------------------------------------------

    public void openSupport(final Activity activity, final GameData gameData) {
        // Requires a non-empty server id. Without one, it only saves a failure log with code -1
        // and returns. Otherwise a worker builds an encrypted payload like the login requests,
        // adding role, device, language, IP and game version. The support page is then opened with
        // the encrypted data and sign URL-encoded in the query string.
        NeoLog.i("openSupport！");
        if (TextUtils.isEmpty(gameData.getServerId())) {
            NeoLog.i(" openSupport no ServerId!");
            Collections.getInstance().saveLog(activity,
                    Constants.NEO_SDK_SUPPORT, "2", "",
                    NeoUtils.getErrorMsg(-1, "openSupport no ServerId!"), NeoUrl.supportUrl());
            return;

        }
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    long timestamp = NeoUtils.getTimes(false);
                    // Each line fetches the saved map again. A null map throws
                    // NullPointerException, which the outer catch only logs, so nothing opens.
                    String account = (String) SaveUserInfo.getInstance().getUserInfo(activity).get("account");
                    String userName = (String) SaveUserInfo.getInstance().getUserInfo(activity).get("username");
                    String token = (String) SaveUserInfo.getInstance().getUserInfo(activity).get("accessToken");
                    HashMap<String, Object> postMap = new HashMap<>();
                    // Long.valueOf throws NumberFormatException for a non-numeric version, id or
                    // server id, which ends in the same logged catch.
                    postMap.put("sdkVersion",Long.valueOf(NeoData.getInstance().getSdkVersion()));
                    postMap.put("sdkResourceVersion",Long.valueOf(NeoData.getInstance().getSdkResourceVersion()));
                    postMap.put("opId",Long.valueOf(NeoData.getInstance().getOpId()));
                    postMap.put("gameId",Long.valueOf(NeoData.getInstance().getGameId()));
                    postMap.put("account", account);
                    postMap.put("username", userName);
                    postMap.put("lang", NEOChangeLanguage.getLanguage(activity));
                    postMap.put("hashValue", NeoUtils.getKeyHash(activity));
                    postMap.put("md5Value", NeoUtils.getSignMD5(activity));
                    postMap.put("serverId",Long.valueOf(gameData.getServerId()));
                    postMap.put("roleId",gameData.getRoleId());
                    postMap.put("roleName",gameData.getRoleName());
                    postMap.put("deviceName",NeoUtils.getDeviceName());
                    postMap.put("deviceId",NeoUtils.getDEVICE_ID(activity));
                    postMap.put("token",token);
                    postMap.put("deviceOs",NeoUtils.getOS());
                    postMap.put("timestamp",timestamp);
                    postMap.put("gameVersion", SDKData.getInstance().getMap().get("gameVersion"));
                    postMap.put("ip",NeoUtils.getIP());
                    String json = NeoUtils.getJson(postMap);
                    String secret= NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n","");
                    String newIv= NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n","");
                    String postData=NeoUtils.getData(json,secret,newIv).replaceAll("\r\n|\r|\n","");
                    String postSign=NeoUtils.getRSA((newIv+secret),NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n","");

                    HashMap<String, Object> paramsPost = new HashMap<>();
                    paramsPost.put("sdkVersion",Long.valueOf(NeoData.getInstance().getSdkVersion()));
                    paramsPost.put("sdkResourceVersion",Long.valueOf(NeoData.getInstance().getSdkResourceVersion()));
                    paramsPost.put("opId",Long.valueOf(NeoData.getInstance().getOpId()));
                    paramsPost.put("gameId",Long.valueOf(NeoData.getInstance().getGameId()));
                    paramsPost.put("account", account);
                    paramsPost.put("username", userName);
                    paramsPost.put("lang", NEOChangeLanguage.getLanguage(activity));
                    // Uri.encode escapes characters such as +, / and = in the encrypted strings so
                    // they survive in the query string.
                    paramsPost.put("sign",Uri.encode(postSign));
                    paramsPost.put("data",Uri.encode(postData));

                    // The map is a HashMap, so parameter order follows its iteration order, not
                    // insertion order.
                    String params=buildGetParams(paramsPost);
                    final String url = NeoUrl.supportUrl() + "?"+params;
                    try {
                        JSONObject jResult=new JSONObject(params);
                        int code=jResult.getInt("code");
                        String msg=jResult.getString("msg");
                        if (code==101){
                            if (reCall<=3){
                                reCall++;
                                openSupport(activity, gameData);
                                return;
                            } else {
                                ToastHelper.toast(activity, "code:"+code+ " , msg:" + msg);
                                Collections.getInstance().saveLog(activity,
                                        Constants.NEO_SDK_SUPPORT, "2", NeoUtils.getPostData(postData,postSign),
                                        NeoUtils.getErrorMsg(code, msg), NeoUrl.supportUrl());
                                return;
                            }
                        }else if (code==118){
                            ToastHelper.toast(act, "code:"+code+" ,msg:"+msg);
                            LoginManager.getInstance().checkLogout();
                            return;
                        }
                    }catch (Exception e){
                        NeoLog.e("JSONObject  error："+e.getLocalizedMessage());
                    }
                    // Reached when no return above has run. The URL opens in SupportActivity with
                    // the close view hidden.
                    loadWebView(activity, url,false);

                } catch (Exception e) {
                        NeoLog.e("Exception:"+e.getMessage());
                        e.printStackTrace();
                }


            }
        });


    }

    /**
     * Retry counter for openSupport. It is package-private and separate from reCheck.
     */
    int reCall = 0;

    // 加载 webView 数据
    public void loadWebView(final Activity activity, final String loginUrl,final boolean isOpenClose) {
        NeoLog.i("loadWebView: " + loginUrl);
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, SupportActivity.class);
                intent.putExtra("webUrl", loginUrl);
                intent.putExtra("showCloseView", isOpenClose);

                activity.startActivity(intent);
            }
        });
    }

    /**
     * Joins entries as key=value separated by &, with no escaping, so values must already be
     * encoded. Null values become empty. Example: {a=1, b=null} gives "a=1&b=" in map order. A
     * null or empty map gives "".
     */
    public static String buildGetParams(final Map<String, Object> paramsMap) {
        StringBuilder sb = new StringBuilder();
        if(null != paramsMap){
            Iterator<String> it = paramsMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object value = paramsMap.get(key)!=null ? paramsMap.get(key):"";
                sb.append(key).append("=").append(value);
                if (it.hasNext()) {
                    sb.append("&");
                }
            }
        }

        return sb.toString();
    }
    //---------------------------------------support end--------------------------------------------
    //-------------------------------------------userInfo start----------------------------------------------

    public UserInfo getUserLoginInfo(Context context) {
        // Prefers the in-memory user, otherwise reads the file on every call. The file result is
        // not stored back into mUserLoginInfo.
        if (mUserLoginInfo == null) return getUserInfo(context);
        return mUserLoginInfo;
    }

    /**
     * Clears both the field and the file, so getUserLoginInfo returns null afterwards.
     */
    public void clearLoginInfo(Context context) {
        mUserLoginInfo = null;
        deleteUserInfo(context);

    }

    //设置登录信息，包括本地保存和内存保存
    public void setLoginInfo(Context context, Map loginMap) {
        // Each key is required. getString throws if accessToken, account, type, nickName, username
        // or isUpgrade is missing, and then nothing is stored, leaving the previous user and file
        // as they were. Values are read as strings, so a numeric type 0 becomes "0".
        try {
            JSONObject result = new JSONObject(loginMap);
            NeoLog.i("setLoginInfo keys:" + loginMap.keySet());
            String accessToken = result.getString("accessToken");
            String account = result.getString("account");
            String type = result.getString("type");
            String nickName = result.getString("nickName");
            String userName = result.getString("username");
            //保存是否是玩家升级的账号"1"=升级过"0"=没升级
            String isUpgrade = result.getString("isUpgrade");
            mUserLoginInfo = new UserInfo();
            mUserLoginInfo.setAccessToken(accessToken);
            mUserLoginInfo.setAccount(account);
            mUserLoginInfo.setType(type);
            mUserLoginInfo.setNickName(nickName);
            mUserLoginInfo.setUserName(userName);
            mUserLoginInfo.setIsUpgrade(isUpgrade);
            saveUserInfo(context, mUserLoginInfo);
        } catch (Exception e) {
            NeoLog.i("setLoginInfo:"+e.getMessage());
        }
    }

    /**
     * Marks the current user as type "6" with isUpgrade "1" and rewrites the file. If the user
     * came from the file, mUserLoginInfo stays null and only the file holds the change. A null
     * user throws, and the error is only logged.
     */
    public void setUpgradeData() {
        try {
            UserInfo userInfo = getUserLoginInfo(NeoManager.getInstance().getContext().getApplicationContext());
            userInfo.setType("6");
            userInfo.setIsUpgrade("1");//升级过了
            saveUserInfo(NeoManager.getInstance().getContext(), userInfo);
        } catch (Exception e) {
           NeoLog.i(e.getMessage());
        }

    }

    /**
     * 登录信息记录在内存中，当用户登录成功之后，将登录信息
     * 保存到本地。当前包含的信息包括 accout ，accessToken，
     * nickName，type，userName，isUpgrade。
     */
    public static final String LOGIN_INFO_SAVE_NAME = "NeoUserInfo";

    /**
     * 保存用户登录信息
     *
     */
    private void saveUserInfo(Context mContext, UserInfo mUserInfo) {
        // Writes the UserInfo with Java serialization into the app-private file, replacing its
        // contents. UserInfo must be Serializable, or writeObject throws and the error is only
        // printed.
        try {
            FileOutputStream fos = mContext.openFileOutput(LOGIN_INFO_SAVE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(mUserInfo);

            oos.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the file with a serialized empty string instead of deleting it. getUserInfo then
     * reads a String, fails the instanceof check and returns null.
     */
    private void deleteUserInfo(Context mContext) {
        try {
            FileOutputStream fos = mContext.openFileOutput(LOGIN_INFO_SAVE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject("");

            oos.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户的登录信息
     *
     */
    private UserInfo getUserInfo(Context mContext) {
        // Any failure, such as a missing file, unreadable data or an incompatible class, gives
        // null, which login treats as no stored user.
        try (FileInputStream fis = mContext.openFileInput(LOGIN_INFO_SAVE_NAME);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            Object o = ois.readObject();
            if (o instanceof UserInfo) {
                return (UserInfo) o;
            }else {
                return null;
            }
        } catch (Exception e) {
            NeoLog.i("UserInfo Exception:"+e.getMessage());
        }
        return null;
    }

    /**
     * Plain holder with a getter and setter. No other method in this class reads or writes it.
     */
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    //-------------------------------------------userInfo end----------------------------------------------
}
