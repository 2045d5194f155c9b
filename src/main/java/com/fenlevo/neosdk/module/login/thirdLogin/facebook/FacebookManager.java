/*
 * Runs Facebook login through the Facebook SDK and turns a successful login into an OAuthUser
 * carrying the token_for_business id. login registers facebookCallback on a fresh CallbackManager
 * and opens the login flow, and onActivityResult feeds the returned result into that manager. On
 * success facebookCallback stores the LoginResult and toApi installs a ProfileTracker, whose
 * profile-change handler asks the Graph API for token_for_business and reports the user.
 * checkFBlogin separately queries the same field for the current token to set the isFbLogin flag.
 * All state lives in the singleton, and each login call replaces the callback and resets the
 * success flag.
 */
package com.fenlevo.neosdk.module.login.thirdLogin.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenlevo.neosdk.base.ProgressUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.module.login.thirdLogin.LoginThirdCallback;
import com.fenlevo.neosdk.module.login.thirdLogin.OAuthUser;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookManager {

	private static FacebookManager sFacebookManager;
	private CallbackManager callbackManager;
	/**
	 * Set by facebookCallback on success; the profile tracker ignores changes while it is null.
	 */
	private LoginResult result;
	private Context mActivity;
	private LoginThirdCallback mCallback;
	/**
	 * Guards the profile handler so one login reports success at most once; login resets it to
	 * false.
	 */
	private boolean isLoginCallbackSuccess = false;
	/**
	 * Set true by a successful lookup of token_for_business; read through isFbLogin by
	 * ThirdLoginManager.checkLogin.
	 */
	private boolean isFbLogin = false;
	private ProfileTracker profileTracker;

	/**
	 * Facebook单例
	 */
	public static final synchronized FacebookManager getInstance() {
		if (sFacebookManager == null) {
			sFacebookManager = new FacebookManager();
		}
		return sFacebookManager;
	}

	/**
	 * Unless setLoginCallback ran earlier, mCallback is null here, so the tracker toApi installs
	 * ignores profile changes until login sets a callback and facebookCallback stores a result.
	 */
	public void init(Context context) {
		FacebookSdk.setAutoInitEnabled(true);
		toApi();
		NeoLog.i("FacebookSdk init end!");
		checkFBlogin();
	}

	FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			result = loginResult;
			NeoLog.d("FacebookSdk FacebookManager onSuccess"+ loginResult.getAccessToken());
			// Without a callback there is nobody to report to, so no new tracker is installed.
			if (mCallback != null) {
				toApi();
			}
		}

		@Override
		public void onCancel() {
			NeoLog.e("FacebookSdk FacebookManager onCancel");
			if (mCallback != null) {
				mCallback.onFailure("Cancelled authorization");
			}
		}

		@Override
		public void onError(FacebookException error) {
			if (mCallback != null) {
				mCallback.onFailure("Authorization failed:" + error.getLocalizedMessage());
			}
			NeoLog.e("FacebookSdk FacebookManager onError");
		}
	};

	private void toApi() {
		NeoLog.i("FacebookSdk toApi in!");

		// The tracker starts listening as soon as it is constructed; the one made before stops, so one login is answered once
		if (profileTracker != null) {
			profileTracker.stopTracking();
		}
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, final Profile currentProfile) {
				if (mCallback == null || result == null || currentProfile == null) {
					return ;
				}
				if(!isLoginCallbackSuccess) {
					try {
						NeoLog.i("FacebookSdk onCurrentProfileChanged!" + currentProfile.getId());
						// The token reported to the caller is a JSON string with one key, token,
						// holding the access token, e.g. {"token":"<access token>"}.
						final String token = new JSONObject().put("token", result.getAccessToken().getToken()).toString();
						Bundle parameters = new Bundle();
						parameters.putString("fields", "token_for_business");
						// Asks the Graph API for the token_for_business field of the new profile;
						// that value, not the profile id, becomes the user id.
						GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + currentProfile.getId() + "/",
								parameters, HttpMethod.GET,
								new GraphRequest.Callback() {

									@Override
									public void onCompleted(
											GraphResponse meResponse) {
										try {
											final JSONObject obj = meResponse
													.getJSONObject();
											NeoLog.e(obj.toString());
											// getString throws when the field is absent, which
											// lands in the catch and reports failure instead of
											// success.
											String uid = obj.getString("token_for_business");
											isLoginCallbackSuccess = true;
											isFbLogin = true;
											OAuthUser user = new FacebookUser();
											user.setShowName(currentProfile.getFirstName());
											user.setUserId(uid);
											user.setType(1);
											user.setToken(token);
											mCallback.onSuccess(user);
										} catch (Exception e) {
											NeoLog.w(e.getLocalizedMessage());
											mCallback.onFailure(e.getLocalizedMessage());
										}
									}
								});
						graphRequest.executeAsync();
					} catch (Exception e) {
						NeoLog.e(e.getLocalizedMessage());
						mCallback.onFailure(e.getLocalizedMessage());
					}
				}
			}
		};

		// The Handler binds to the calling thread's Looper, so toApi needs a thread that has one;
		// the progress dialog is closed 5000 ms later whatever the login outcome.
		final Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ProgressUtil.getInstance().closeProgressDialog();
			}
		},5000);
	}

	public void checkFBlogin() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		NeoLog.i("checkFBlogin accessToken:"+ accessToken);
		try {
			// With no current token, getToken throws a NullPointerException here and the outer
			// catch only logs it, leaving isFbLogin unchanged.
			new JSONObject().put("token", accessToken.getToken()).toString();
			Bundle parameters = new Bundle();
			parameters.putString("fields", "token_for_business");
			GraphRequest graphRequest = new GraphRequest(accessToken, "/" + accessToken.getUserId() + "/",
					parameters, HttpMethod.GET,
					new GraphRequest.Callback() {

						@Override
						public void onCompleted(
								GraphResponse meResponse) {
							NeoLog.e("checkFBlogin GraphResponse:  " + meResponse.toString());
							try {
								final JSONObject obj = meResponse.getJSONObject();
								NeoLog.e("checkFBlogin:  " + obj.toString());
								String token = obj.getString("token_for_business");
								if (token != null) {
									isFbLogin = true;
								}
								NeoLog.i("checkFBlogin token_for_business："+token);
							} catch (Exception e) {
								// A missing field or an empty response clears the flag; it turns
								// true only when token_for_business is read.
								isFbLogin = false;
								NeoLog.e("checkFBlogin test e:"+e.getLocalizedMessage());
							}
						}
					});
			graphRequest.executeAsync();
		} catch (Exception e) {
			NeoLog.e("checkFBlogin Exception test" + e.getLocalizedMessage());
		}
	}

	/**
	 * 登录
	 *
	 */
	public void login(Context activity, LoginThirdCallback callback) {
		mActivity = activity;
		isLoginCallbackSuccess = false;
		mCallback = callback;
		// A new CallbackManager is made on each login, and onActivityResult forwards only to the
		// most recent one.
		callbackManager = CallbackManager.Factory.create();// 返回管理器
		LoginManager.getInstance().registerCallback(callbackManager,facebookCallback);
		// 先退出已有登录
		if (AccessToken.getCurrentAccessToken() != null) {
			LoginManager.getInstance().logOut();
		}
		// 打开手机上facebook并申请访问权限
		LoginManager loginManager = LoginManager.getInstance();
		loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
		// Uses the installed Facebook app when present and falls back to the web dialog otherwise.
		loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
		List<String> permissionNeeds = Arrays.asList("email", "public_profile");// 申请资料
		// The cast needs an Activity; any other Context throws ClassCastException here.
		loginManager.logInWithReadPermissions((Activity) activity, permissionNeeds);
	}

	public void fbLogout() {
		if (AccessToken.getCurrentAccessToken() != null) {
			LoginManager.getInstance().logOut();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Before the first login there is no manager, so results are ignored.
			if (callbackManager != null) {
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			NeoLog.e("FacebookSdk Exception:"+e.getLocalizedMessage());
			if (mCallback != null) {
				mCallback.onFailure("Authorization failed, please reauthorize!"+e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Replaces the callback without resetting isLoginCallbackSuccess, unlike login.
	 */
	public void setLoginCallback(LoginThirdCallback callback){
		mCallback=callback;
	}

	public boolean isFbLogin() {
		return isFbLogin;
	}

	public void setFbLogin(boolean fbLogin) {
		isFbLogin = fbLogin;
	}

}
