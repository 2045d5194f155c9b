/*
 * Queries a backend for the current player's VIP status, fetches a contact link for VIP players,
 * and opens a questionnaire page in a web view. getVIPLevel and getContact each run on a
 * background thread via ThreadUtil. Each builds parameters from saved user info, NeoData settings
 * and an optional GameData, encrypts them with the configured secret and iv, signs iv plus secret
 * with the public key, and posts the result. getVIPLevel stores isVip and isContactWay and, for
 * the pair 1 and 0, chains into getContact, which fills manager for contactUs to open; clearVip
 * resets all three fields.
 */
package com.fenlevo.neosdk.module.login;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlevo.neosdk.base.NEOChangeLanguage;
import com.fenlevo.neosdk.base.NeoResultCode;
import com.fenlevo.neosdk.base.NeoUrl;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.baseutils.NeoLinkUtils;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.callback.VIPLevelCallBack;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.module.NeoManager;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONObject;

public class VipManager {

	/**
	 * Single shared instance created lazily by getInstance; all VIP state below lives on it.
	 */
	private static VipManager vipManager;

	/**
	 * Contact link taken from the decrypted "message" field in getContact; while empty, contactUs
	 * opens nothing.
	 */
	String manager="";

	/**
	 * Flags from the VIP response; -1 means not yet loaded or reset by clearVip. Only isVip 1 with
	 * isContactWay 0 triggers getContact.
	 */
	int isVip=-1;
	int isContactWay =-1;
	/**
	 * Counts questionnaire retries after code 101; it starts at 0 and is only ever incremented
	 * here.
	 */
	int reCall =0;

	private VipManager() {
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static final VipManager getInstance() {
		if (vipManager == null) {
			vipManager = new VipManager();
		}
		return vipManager;
	}


	/**
	 * join app manager
	 */
	public boolean contactUs(){
		// Returns false without opening anything when manager is empty, for example before
		// getContact succeeds or after clearVip; otherwise returns what showAppmanager reports.
		if(!TextUtils.isEmpty(manager)){
			return  NeoLinkUtils.getInstance().showAppmanager(NeoManager.getInstance().getContext(), manager);
		} else {
			NeoLog.e("contactUs Exception manager url is null!");
			return false;
		}
	}

	/**
	 * 用户的vip等级
	 */
	public void getVIPLevel(final Activity activity, final GameData mGameData, final VIPLevelCallBack lvCallBack){

		// The request runs off the calling thread, so lvCallBack is invoked from the background
		// thread.
		ThreadUtil.runInSubThread(new Runnable() {
			@Override
			public void run() {
				try {

					NeoLog.d("getVIPLevel ThreadUtil");
					// The cast expects the saved "account" entry to be a String.
					String account = (String) SaveUserInfo.getInstance().getUserInfo(NeoManager.getInstance().getContext()).get("account");
					long since= NeoUtils.getTimes(false);
					HashMap<String, Object> params = new HashMap<>();
					params.put("hashValue", NeoUtils.getKeyHash(NeoManager.getInstance().getContext()));
					params.put("md5Value", NeoUtils.getSignMD5(NeoManager.getInstance().getContext()));
					params.put("opId", NeoData.getInstance().getOpId());
					params.put("gameId",NeoData.getInstance().getGameId());
					params.put("account", account);
					// A missing GameData, or an empty server or role id, is sent as an empty
					// string, so both keys are always present in the payload.
					if(mGameData!=null&&!TextUtils.isEmpty(mGameData.getServerId())) {
						params.put("serverId", mGameData.getServerId());
					} else{
						params.put("serverId", "");
					}
					if(mGameData!=null&&!TextUtils.isEmpty(mGameData.getRoleId())) {
						params.put("roleId", mGameData.getRoleId());
					}else {
						params.put("roleId", "");
					}
					params.put("timestamp", since);
					params.put("sdkVersion", Long.valueOf(NeoData.getInstance().getSdkVersion()));
					params.put("sdkResourceVersion", Long.valueOf(NeoData.getInstance().getSdkResourceVersion()));

					// getData encrypts the parameter JSON with secret and iv. Line breaks are
					// stripped from each value so that every value is sent as a single line. The
					// sign is the RSA output for iv followed by secret.
					String appJson= NeoUtils.getJson(params);
					String secret= NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n","");
					String iv= NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n","");
					String data= NeoUtils.getData(appJson, secret,iv).replaceAll("\r\n|\r|\n","");
					String str = iv +secret;
					String sign=NeoUtils.getRSA(str, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n","");

					// This plain map holds only ids and versions; the encrypted data and the sign
					// go to dataPost as separate arguments.
					HashMap<String, Object> map = new HashMap<>();
					map.put("opId",NeoData.getInstance().getOpId());
					map.put("gameId",NeoData.getInstance().getGameId());
					map.put("sdkVersion",Long.valueOf(NeoData.getInstance().getSdkVersion()));
					map.put("sdkResourceVersion", Long.valueOf(NeoData.getInstance().getSdkResourceVersion()));
					String result= new HttpResult().dataPost(NeoUrl.getVipUrl(), map,data,sign);
					NeoLog.i(" getVIPLevel reuslt:" + result);
					// If code or msg is missing, getInt or getString throws, and the generic catch
					// reports VIP_LEVEL_FAILED.
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					String msg = jsonObject.getString("msg");
					if(code == 0){

						// The response data is decrypted with the same secret and iv used for the
						// request, and onSuccess receives that raw JSON before any flags are read.
						String resData = jsonObject.getString("data");
						String info= NeoUtils.decryptFromBase64(resData,secret,iv).replaceAll("\r\n|\r|\n","");
						NeoLog.i("getVIPLevel  info：" + info);

						lvCallBack.onSuccess(info);

						// Parse failures are only logged, and onSuccess has already fired. Any
						// flag that failed to parse keeps its earlier value, possibly -1.
						try{
							JSONObject json = new JSONObject(info);
							isVip = json.getInt("isVip");
							isContactWay = json.getInt("isContactWay");

						} catch (Exception e){
							NeoLog.i("getVIPLevel Json Exception：" + e.getLocalizedMessage());
						}

						// For example, isVip 1 with isContactWay 0 starts getContact as a separate
						// background task; any other pair, including -1 and -1 after clearVip,
						// skips it.
						if(isVip==1&&isContactWay==0) {

							VipManager.this.getContact(activity, mGameData);

						}
					}else {
						lvCallBack.onError(code,msg);
					}
				}catch (SocketTimeoutException e){
					lvCallBack.onError(NeoResultCode.TIME_OUT,"getVIPLevel"+e.getLocalizedMessage());
				} catch (Exception e) {
					lvCallBack.onError(NeoResultCode.VIP_LEVEL_FAILED,"getVIPLevel"+e.getLocalizedMessage());
					e.printStackTrace();
				}

			}
		});

	}


	/**
	 * Returns to the unloaded state, so contactUs returns false until getContact runs again.
	 */
	public void clearVip(){
		isVip=-1;
		isContactWay=-1;
		manager="";
	}

	/**
	 * Sends the same payload as getVIPLevel to the contact URL. It reports to no callback and only
	 * updates manager or shows a toast.
	 */
	public void getContact(final Activity activity, final GameData mGameData){

		ThreadUtil.runInSubThread(new Runnable() {
			@Override
			public void run() {
				try {

					NeoLog.d("getContact ThreadUtil");
					String account = (String) SaveUserInfo.getInstance().getUserInfo(NeoManager.getInstance().getContext()).get("account");
					long since= NeoUtils.getTimes(false);
					HashMap<String, Object> params = new HashMap<>();
					params.put("hashValue", NeoUtils.getKeyHash(NeoManager.getInstance().getContext()));
					params.put("md5Value", NeoUtils.getSignMD5(NeoManager.getInstance().getContext()));
					params.put("opId", NeoData.getInstance().getOpId());
					params.put("gameId",NeoData.getInstance().getGameId());
					params.put("account", account);
					if(mGameData!=null&&!TextUtils.isEmpty(mGameData.getServerId())) {
						params.put("serverId", mGameData.getServerId());
					} else{
						params.put("serverId", "");
					}
					if(mGameData!=null&&!TextUtils.isEmpty(mGameData.getRoleId())) {
						params.put("roleId", mGameData.getRoleId());
					}else {
						params.put("roleId", "");
					}
					params.put("timestamp", since);
					params.put("sdkVersion", Long.valueOf(NeoData.getInstance().getSdkVersion()));
					params.put("sdkResourceVersion", Long.valueOf(NeoData.getInstance().getSdkResourceVersion()));

					String appJson= NeoUtils.getJson(params);
					String secret= NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n","");
					String iv= NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n","");
					String data= NeoUtils.getData(appJson, secret,iv).replaceAll("\r\n|\r|\n","");
					String str = iv +secret;
					String sign=NeoUtils.getRSA(str, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n","");

					HashMap<String, Object> map = new HashMap<>();
					map.put("opId",NeoData.getInstance().getOpId());
					map.put("gameId",NeoData.getInstance().getGameId());
					map.put("sdkVersion",Long.valueOf(NeoData.getInstance().getSdkVersion()));
					map.put("sdkResourceVersion", Long.valueOf(NeoData.getInstance().getSdkResourceVersion()));
					String result= new HttpResult().dataPost(NeoUrl.getContactUrl(), map,data,sign);
					NeoLog.i(" getContact reuslt:" + result);
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					String msg = jsonObject.getString("msg");
					// type is read before code is checked, so a response without it goes to the
					// catch even when code is 0.
					int reType = jsonObject.getInt("type");
					if(code == 0){

						String resData = jsonObject.getString("data");
						String info= NeoUtils.decryptFromBase64(resData,secret,iv).replaceAll("\r\n|\r|\n","");
						NeoLog.i("getContact  info：" + info);
						try{
							JSONObject json = new JSONObject(info);
							// manager changes only when "message" parses; otherwise the previous
							// link stays.
							manager = json.getString("message");

						} catch (Exception e){
							NeoLog.i("getContact Json Exception：" + e.getLocalizedMessage());
						}

					}else {

						// On a non-zero code, a toast appears only when type is 1; other types end
						// silently.
						if (reType == 1) {
							ToastHelper.toast(activity,msg);
						}
					}
				} catch (Exception e) {
					// Every error here is printed and swallowed, leaving manager unchanged.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 调用问卷调查接口
	 */
	public void callQuestionnaire(final Activity activity, final GameData gameData) {
		NeoLog.i("open callQuestionnaire！");
		ThreadUtil.runInSubThread(new Runnable() {
			@Override
			public void run() {

				// These defaults hold if an exception occurs before the values are assigned.
				String openUrl="";
				int code = 0;
				String msg = "";

				try {

					long since= NeoUtils.getTimes(false);
					// Account and accessToken come from user info read through the activity.
					// gameData must be non-null, and opId, gameId and the server id must parse as
					// longs; otherwise the outer catch only logs the error.
					String account=(String) SaveUserInfo.getInstance().getUserInfo(activity).get("account");
					String token=(String) SaveUserInfo.getInstance().getUserInfo(activity).get("accessToken");

					HashMap<String, Object> params = new HashMap<>();
					params.put("hashValue", NeoUtils.getKeyHash(activity));
					params.put("md5Value", NeoUtils.getSignMD5(activity));
					params.put("sdkVersion", Long.valueOf(NeoData.getInstance().getSdkVersion()));
					params.put("sdkResourceVersion", Long.valueOf(NeoData.getInstance().getSdkResourceVersion()));
					params.put("gameVersion",SDKData.getInstance().getMap().get("gameVersion"));
					params.put("opId",Long.valueOf(NeoData.getInstance().getOpId()));
					params.put("gameId",Long.valueOf(NeoData.getInstance().getGameId()));
					params.put("account", account);
					params.put("serverId", Long.valueOf(gameData.getServerId()));
					params.put("roleId", gameData.getRoleId());
					params.put("roleName", gameData.getRoleName());
					params.put("token", token);
					params.put("deviceName", NeoUtils.getDeviceName());
				    params.put("deviceOs",NeoUtils.getOS());
					params.put("deviceId",NeoUtils.getDEVICE_ID(activity));
					params.put("timestamp", since);
					params.put("ip", NeoUtils.getIP());
					String appJson= NeoUtils.getJson(params);

					String secret= NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n","");
					String iv= NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n","");
					String data= NeoUtils.getData(appJson, secret,iv).replaceAll("\r\n|\r|\n","");
					String str = iv + secret;
					String sign=NeoUtils.getRSA(str, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n","");

					// The query map carries sign and data, each encoded with Uri.encode, plus lang
					// from NEOChangeLanguage. buildGetParams joins the map into the text after "?"
					// in openUrl.
					HashMap<String, Object> map = new HashMap<>();
					map.put("sdkVersion",Long.valueOf(NeoData.getInstance().getSdkVersion()));
					map.put("sdkResourceVersion", Long.valueOf(NeoData.getInstance().getSdkResourceVersion()));
					map.put("opId",Long.valueOf(NeoData.getInstance().getOpId()));
					map.put("gameId",Long.valueOf(NeoData.getInstance().getGameId()));
					map.put("lang", NEOChangeLanguage.getLanguage(activity));
					map.put("sign", Uri.encode(sign));
					map.put("data",Uri.encode(data));
					String postData = LoginManager.buildGetParams(map);

					openUrl = NeoUrl.getQuestionnaire() + "?"+postData;
					try {
						JSONObject jsonObject = new JSONObject(postData);
						code = jsonObject.getInt("code");
						msg = jsonObject.getString("msg");
						// The check reCall <= 3 allows a retry while reCall is 0, 1, 2 or 3, so at
						// most four retries happen; at 4, a toast shows the code and message
						// instead.
						if(code== 101){
							if(reCall <= 3) {
								reCall++;
								VipManager.getInstance().callQuestionnaire(activity,gameData);
							} else {
								ToastHelper.toast(activity,"code:" + code+" , msg:" + msg);
							}
						} else {
							// Code 118 shows a toast and then asks LoginManager to check logout;
							// any other code opens openUrl in the web view.
							if(code==118){
								ToastHelper.toast(activity,"code:" + code+" ,msg:" + msg);
								LoginManager.getInstance().checkLogout();
							} else {
								LoginManager.getInstance().loadWebView(activity, openUrl,false);
							}
						}
					}catch (Exception e){
						NeoLog.i("JSONObject  error：" + e.getLocalizedMessage());
						LoginManager.getInstance().loadWebView(activity, openUrl,false);
					}
				}catch (Exception e) {
					NeoLog.e("Exception:"+e.getMessage());
					e.printStackTrace();
				}

			}
		});
	}

}
