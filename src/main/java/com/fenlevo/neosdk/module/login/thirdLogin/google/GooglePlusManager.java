/*
 * Runs Google Sign-In and hands a signed-in account back as a GoogleUser. init sets up Firebase
 * and builds a GoogleSignInClient from the default_web_client_id string resource. login fails at
 * once if that client is missing, and otherwise starts the sign-in activity under RC_SIGN_IN. The
 * host forwards the activity result to onActivityResult, which converts it and passes it to
 * handleSignInResult, where the stored callback receives the user or a failure message.
 * checkGGlogin and logout work from the last signed-in account and the same client.
 */
package com.fenlevo.neosdk.module.login.thirdLogin.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.module.login.thirdLogin.LoginThirdCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusManager implements GoogleApiClient.OnConnectionFailedListener {

	private Context mContext;
	/**
	 * Request code for the sign-in activity; onActivityResult ignores results carrying any other
	 * code.
	 */
	private static final int RC_SIGN_IN = 9002;
	private Activity mActivity;
	private FirebaseAuth mAuth;
	private GoogleSignInClient mGoogleSignInClient;
	private static GooglePlusManager sGooglePlusManager;
	private LoginThirdCallback mCallback;

	/**
	 * Google单例
	 */
	public static final synchronized GooglePlusManager getInstance() {
		if (sGooglePlusManager == null) {
			sGooglePlusManager = new GooglePlusManager();
		}
		return sGooglePlusManager;
	}

	public void init(Context context) {
		mContext = context;
		try {

			FirebaseApp.initializeApp(mContext);

			// getIdentifier returns 0 when the resource is absent; getString then throws, the
			// Throwable catch logs it and mGoogleSignInClient stays null.
			int resourceId = context.getResources().getIdentifier("default_web_client_id", "string", context.getPackageName());

			String clientId = context.getResources().getString(resourceId);

			// An empty client id also leaves mGoogleSignInClient null, so later login calls fail
			// straight away.
			if(TextUtils.isEmpty(clientId)){
				NeoLog.e("clienId is null");
				return ;
			}
			// Requests an ID token for that client id plus the email address; both end up in the
			// GoogleUser built in handleSignInResult.
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(clientId)
					.requestEmail()
					.build();

			mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
			mAuth = FirebaseAuth.getInstance();
			NeoLog.i("FirebaseAuth Google init end!");
		}catch (Throwable e){
			NeoLog.w("Exception:"+e.getLocalizedMessage());
		}
	}

	public boolean checkGGlogin() {
		try {
			// getLastSignedInAccount yields null when nobody has signed in, and the resulting
			// NullPointerException lands in the catch, so the answer is true only for an existing,
			// unexpired account.
			GoogleSignInAccount googleSignInResult = GoogleSignIn.getLastSignedInAccount(mContext);
			NeoLog.i("FirebaseAuth Google GoogleSignInResult:"+googleSignInResult.isExpired());
			return !googleSignInResult.isExpired();
		} catch (Exception e) {
			NeoLog.e("GoogleSignInAccount Exception:"+e.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * 登录
	 *
	 */
	public void login(Activity activity, LoginThirdCallback callback) {
		mActivity = activity;
		mCallback = callback;
		if (mGoogleSignInClient == null) {
			callback.onFailure("Authorization failed, google sign-in is not set up");
			return;
		}
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		// The result arrives through onActivityResult, which the host activity must call with this
		// request code.
		mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	private void handleSignInResult(GoogleSignInResult completedTask) {
		NeoLog.i("google back："+completedTask.isSuccess()+"|"+completedTask.getStatus().getStatusMessage());
		if(completedTask.isSuccess()){
			GoogleSignInAccount account = completedTask.getSignInAccount();
			try {
				GoogleUser user = new GoogleUser();
				NeoLog.e("######## GoogleSignInAccount tEmail:" + account.getEmail());
				NeoLog.e("######## GoogleSignInAccount getUid:" + account.getId());
				// The email doubles as the display name; the account id is the user id, and the
				// token is a JSON string with one key, token, holding the ID token.
				user.setShowName(account.getEmail());
				String token = new JSONObject().put("token", account.getIdToken()).toString();
				user.setToken(token);
				user.setUserId(account.getId());
				if (mCallback != null)
					mCallback.onSuccess(user);

			} catch (JSONException e1) {
				e1.printStackTrace();
				NeoLog.w("Authorization failed,google data msg is null"+e1.getLocalizedMessage());
				mCallback.onFailure("Authorization failed,google data msg is null");
			}
		}else{
			NeoLog.w("google Status:"+completedTask.getStatus());
			mCallback.onFailure("Authorization failed, please reauthorize!");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ThirdLoginManager passes every result to both providers, so this filter keeps unrelated
		// results out.
		if (requestCode == RC_SIGN_IN) {
			try {
				// Any exception while reading the intent is reported as a failure when a callback
				// is set.
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				handleSignInResult(result);
			} catch (Exception e) {
				NeoLog.w("Authorization failed,google data msg is null");
				if (mCallback != null) {
					mCallback.onFailure("Authorization failed,google data msg is null");
				}
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		NeoLog.w("onConnectionFailed");
	}

	public void logout() {
		NeoLog.d("logout mGoogleSignInClient");
		// Without a client, because init failed or found no client id, nothing is signed out,
		// including Firebase.
		if (mGoogleSignInClient != null) {
			NeoLog.d("logout mGoogleSignInClient signOut");
			FirebaseAuth.getInstance().signOut();
			mGoogleSignInClient.signOut();
		}
	}
}
