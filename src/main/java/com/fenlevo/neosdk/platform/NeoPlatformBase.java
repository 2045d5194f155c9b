/*
 * Declares a stateless abstract platform adapter with no behaviour of its own; each subclass
 * supplies SDK start-up reported through an InitCallBack, account actions, level-up reporting,
 * payment and product queries, and handlers for Application and Activity lifecycle events.
 */
package com.fenlevo.neosdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.data.GameData;

import java.util.ArrayList;
import java.util.Map;

public abstract class NeoPlatformBase {

  public abstract void initSDK(Activity activity, final InitCallBack initBack);

  public abstract void login();

  public abstract void openLoginView(final Activity activity);

  public abstract void loginSuccess();

  public abstract void logout();

  public abstract void switchAccout();

  public abstract void openSupport();

  public abstract void levelUp(GameData mGameData, String requestLevelUp, String result);

  public abstract void pay(final Map<String, String> mOrderInfo, final GameData mGameData, String source);

  public abstract void getProductList(ArrayList<String> iapskuList);

  /**
   * Application-level hooks take the Application or Context as a parameter, since this class keeps
   * no fields to hold one.
   */
  public abstract void applicitiononCreate(Application application);

  public abstract void attachBaseContext(Context base);

  public abstract void onConfigurationChanged(Application application, Configuration newConfig);

  /**
   * Activity hooks receive no Activity, so a subclass that needs one must keep its own reference,
   * such as the one given to initSDK.
   */
  public abstract void onResume();

  public abstract void onPause();

  public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

  public abstract void onDestroy();


}
