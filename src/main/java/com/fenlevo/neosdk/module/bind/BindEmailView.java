/*
 * Runs the email-binding flow for the signed-in user. showBindView records the current role in
 * SDKData's snapshot map and opens BindDialogView only when stored user info says the account is
 * unbound. bindSuccess marks the account bound, closes that dialog, notifies a callback on the UI
 * thread and logs an event. getbindInfo asks the server for the bind state on a worker thread,
 * decrypts the reply and reports the email and the bind and fetch flags through BindCallBack on
 * the UI thread. The callBack stored by showBindView is the one bindSuccess later uses.
 */
package com.fenlevo.neosdk.module.bind;

import android.app.Activity;
import android.text.TextUtils;

import com.fenlevo.neosdk.base.NeoResultCode;
import com.fenlevo.neosdk.base.NeoUrl;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.callback.BindCallBack;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.SaveUserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class BindEmailView {
    /**
     * Single instance, created lazily; getInstance is synchronized, so two threads calling it
     * first still share one object.
     */
    private static BindEmailView bindEmailView;
    /**
     * Set by showBindView and read by bindSuccess; if it is still null there, NeoManager's
     * callback is notified instead.
     */
    private InitCallBack callBack;
    private Activity act;

    private BindEmailView() {
    }

    public static synchronized BindEmailView getInstance() {
        if (bindEmailView == null) {
            bindEmailView = new BindEmailView();
        }
        return bindEmailView;
    }

    public void showBindView(Activity activity, GameData gameData, InitCallBack initCallBack) {
        this.callBack = initCallBack;
        act = activity;
        try {
            // Role data is stored before the bound check, so it is recorded even when no dialog
            // opens.
            SDKData.getInstance().setSnapMap("serverId", gameData.getServerId());
            SDKData.getInstance().setSnapMap("roleId", gameData.getRoleId());
            SDKData.getInstance().setSnapMap("roleName", gameData.getRoleName());
            // The flag is compared as the string "0"; any other value, including the 1 written by
            // bindSuccess, skips the dialog. Any exception here, for example from a null gameData,
            // is only logged and initCallBack is not called.
            if (SaveUserInfo.getInstance().getUserInfo(activity).get("isBind").toString().equals("0")){
                NeoUtils.logOnClick("dc_neo_sdk_bind_call",0);
                BindDialogView.getInstance().bind(activity);
            }else {
               NeoLog.e("User has bound mailbox！");

            }
        } catch (Exception e) {
            NeoLog.e("Exception:" + e.getLocalizedMessage());
        }
    }

    public void bindSuccess() {
        // The flag is persisted before the dialog closes, so a later showBindView or user-center
        // build already sees the account as bound.
        SaveUserInfo.getInstance().setUserInfoValue(NeoManager.getInstance().getContext(),"isBind",1);
        BindDialogView.getInstance().dismiss();
        // The success callback is posted to the UI thread of NeoManager's activity, not to the one
        // passed to showBindView.
        NeoManager.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                (callBack != null ? callBack : NeoManager.getInstance().getCallBack()).onbindEmailSuccess();
            }
        });
        // The event carries the dialog's userId only when it is non-empty.
        if(!TextUtils.isEmpty(BindDialogView.getInstance().userId)){
            NeoUtils.logOnClick("dc_neo_sdk_bind_success",0,BindDialogView.getInstance().userId);
        }else {
            NeoUtils.logOnClick("dc_neo_sdk_bind_success",0);
        }

    }

    public void getbindInfo(final Activity act, final String pathId, final BindCallBack bindCallBack) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Account and token come from the stored user info and are cast to String.
                    String account = (String) SaveUserInfo.getInstance().getUserInfo(NeoManager.getInstance().getContext()).get("account");
                    String token = (String) SaveUserInfo.getInstance().getUserInfo(NeoManager.getInstance().getContext()).get("accessToken");

                    // The same helper is called with true further down when the server answers
                    // 104.
                    long timestamp = NeoUtils.getTimes(false);
                    HashMap<String,Object> map = new HashMap<String,Object>();
                    map.put("opId",NeoData.getInstance().getOpId());
                    map.put("gameId",NeoData.getInstance().getGameId());
                    map.put("account",account);
                    map.put("token",token);
                    map.put("pathId",pathId);
                    map.put("hashValue", NeoUtils.getKeyHash(NeoManager.getInstance().getContext()));
                    map.put("md5Value", NeoUtils.getSignMD5(NeoManager.getInstance().getContext()));
                    map.put("deviceId", NeoUtils.getDEVICE_ID(NeoManager.getInstance().getContext()));
                    map.put("timestamp", timestamp);
                    String json = NeoUtils.getJson(map);
                    // Line breaks are stripped from the secret, the iv and each encoded value so
                    // they join into single-line strings.
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String ivString = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    String bindMap = NeoUtils.getData(json, secret, ivString).replaceAll("\r\n|\r|\n","");
                    // The iv and the secret, concatenated in that order, are encrypted with the
                    // public key and sent as the key; opId and gameId travel unencrypted in
                    // keyMap.
                    String key = NeoUtils.getRSA(ivString + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");
                    HashMap keyMap = new HashMap();
                    keyMap.put("opId", NeoData.getInstance().getOpId());
                    keyMap.put("gameId", NeoData.getInstance().getGameId());
                    HttpResult httpResult = new HttpResult();
                   String result = httpResult.dataPost(NeoUrl.getBindInfo(), keyMap, bindMap,key);
                    NeoLog.i("getBindInfo  result："+result);
                    final JSONObject resultObject = new JSONObject(result);
                    // getInt and getString throw when a field is missing, which sends control to
                    // the outer catch and reports BNID_INFO_FAILED.
                    final int code = resultObject.getInt("code");
                    final String msg = resultObject.getString("msg");
                    int type = resultObject.getInt("type");
                    if(code == 0){
                        final String data = resultObject.getString("data");
                        // The reply data is decrypted with the same secret and iv that encrypted
                        // the request.
                        String backinfo = NeoUtils.decryptFromBase64(data, secret, ivString).replaceAll("\r\n|\r|\n","");
                        NeoLog.i("getBindInfo  info："+backinfo);
                        JSONObject infoObject = new JSONObject(backinfo);
                        final String email = infoObject.getString("bindEmail");
                        // Only the integer 1 maps to true; any other value gives false.
                        final boolean isBind = infoObject.getInt("isBind") == 1 ? true : false;
                        final boolean isFetch = infoObject.getInt("isFetch") == 1 ? true : false;
                        // The email is stored on LoginManager before the callback runs.
                        LoginManager.getInstance().setEmail(email);
                        NeoManager.getInstance().getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Argument order is email, isFetch, isBind.
                                    bindCallBack.onSuccess(email, isFetch,isBind);
                                } catch (Exception e) {
                                    NeoLog.e("JSONObject  error："+e.getLocalizedMessage());
                                    // An exception thrown by onSuccess is reported to the same
                                    // callback through onFail.
                                    onFail(NeoManager.getInstance().getContext(), NeoResultCode.BNID_INFO_FAILED, "Exception:" + e.getLocalizedMessage(), bindCallBack);
                                }
                            }
                        });

                    }else {
                        if(code == 104){
                            NeoUtils.getTimes(true);
                            onFail(NeoManager.getInstance().getContext(),code,msg,bindCallBack);
                        }else if(code == 118){
                            // For code 118, a toast is shown on the passed activity and
                            // checkLogout is called; bindCallBack receives neither onSuccess nor
                            // onFail.
                            ToastHelper.toast(act, "code:" + code + " ,msg:" + msg);
                            LoginManager.getInstance().checkLogout();
                        }else {
                            // Only type 1 adds a toast; onFail runs either way.
                            if(type == 1){
                                ToastHelper.toast(NeoManager.getInstance().getContext(), "msg:" + msg);
                            }
                            onFail(NeoManager.getInstance().getContext(),code,msg,bindCallBack);
                        }

                    }

                } catch (Exception e) {
                    NeoLog.e("Exception:" + e.getLocalizedMessage());
                    onFail(NeoManager.getInstance().getContext(), NeoResultCode.BNID_INFO_FAILED, "Exception:" + e.getLocalizedMessage(), bindCallBack);
                }
            }
        });
    }

    /**
     * Posts the failure to the given activity's UI thread.
     */
    private void onFail(Activity act, final int code, final String msg, final BindCallBack bindCallBack) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindCallBack.onFail(code, msg);
            }
        });

    }

}
