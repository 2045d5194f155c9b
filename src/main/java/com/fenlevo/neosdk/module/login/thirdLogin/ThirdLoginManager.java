/*
 * Single entry point for third-party login that fronts a Facebook manager and a Google manager.
 * init must run first: it fetches both provider singletons and initializes each in its own try
 * block, so one failing leaves its field null while the other still works. Login calls go to the
 * matching provider, whose result comes back through the LoginThirdCallback. The host must pass
 * activity results to onActivityResult, which hands them to both providers; in checkLogin, type 1
 * means Facebook and 2 means Google.
 */
package com.fenlevo.neosdk.module.login.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.module.login.thirdLogin.facebook.FacebookManager;
import com.fenlevo.neosdk.module.login.thirdLogin.google.GooglePlusManager;

public class ThirdLoginManager {

	private static ThirdLoginManager instance = null;
	private GooglePlusManager mGoogle;
	private FacebookManager mFacebook;
	/**
	 * Context stored by init and reused by logout for Firebase; null until init runs.
	 */
	private Context act;

	private ThirdLoginManager() {
	}

	public static synchronized ThirdLoginManager getInstance() {
		if (instance == null) {
			instance = new ThirdLoginManager();
		}
		return instance;
	}

	public void init(Context context) {
		act = context;
		NeoLog.i("ThirdLoginManager loginManager init:");
		try {
			mFacebook = FacebookManager.getInstance();
			mFacebook.init(context);
		} catch (Exception e) {
			e.printStackTrace();
			NeoLog.e("facebook loginManager is not exist,e:"+e.getMessage());
		}
		try {
			mGoogle = GooglePlusManager.getInstance();
			mGoogle.init(context);
		} catch (Exception e) {
			e.printStackTrace();
			NeoLog.e("google loginManager is not exist,e:"+e.getMessage());
		}
	}

	/**
	 * For Facebook, checkFBlogin starts an asynchronous request, so the value returned is the flag
	 * as earlier checks left it, not the outcome of this one. Any type other than 1 or 2 returns
	 * true.
	 */
	public boolean checkLogin(int type) {
		if (type == 1) {
			if (mFacebook == null) {
				return false;
			}
			mFacebook.checkFBlogin();
			return mFacebook.isFbLogin();
		} else if (type == 2) {
			return mGoogle != null && mGoogle.checkGGlogin();
		} else {
			return true;
		}
	}

	public void googleLogin(final Activity activity,LoginThirdCallback callback) {

		if(NeoUtils.onCheck("googleLogin",activity,false)){
			return;
		}
		if (mGoogle != null){
			mGoogle.login(activity, callback);
		}
	}

	public void facebookLogin(final Activity activity,LoginThirdCallback callback) {
		if(NeoUtils.onCheck("facebookLogin",activity,false)){
			return;
		}
		if (mFacebook != null){
			mFacebook.login(activity, callback);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mFacebook != null) {
			mFacebook.onActivityResult(requestCode, resultCode, data);
		}
		if (mGoogle != null) {
			mGoogle.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void logout() {
		if (mFacebook != null) {
			mFacebook.fbLogout();
		}
		if (mGoogle != null) {
			// Google sign-out runs only when FirebaseApp.initializeApp returns an app for the
			// context saved by init.
			if(FirebaseApp.initializeApp(act)!=null)
				mGoogle.logout();
		}
	}
}
