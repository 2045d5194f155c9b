/*
 * Routes game SDK calls to a platform-specific implementation chosen at run time. The
 * implementation's class name is read from NeoManager's platform configuration, loaded by
 * reflection through its static getInstance, and kept in a static field behind this singleton.
 * Every public call forwards unchanged and does nothing while no implementation is loaded.
 */
package com.fenlevo.neosdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.module.NeoManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class NeoPlatform {

  private static NeoPlatform platform = null;
  /**
   * Set only by platformInit and null until a platform class has loaded successfully.
   */
  private static NeoPlatformBase neoBase = null;

  private NeoPlatform() {}

  /**
   * Re-runs platformInit on every call, so each lookup repeats the reflective load and may replace
   * the delegate.
   */
  public static NeoPlatform getInstance() {
    if (platform == null) {
      platform = new NeoPlatform();
    }
    platformInit();
    return platform;
  }

  /**
   * Any failure, such as a missing key, an unknown class, no getInstance method or a type that is
   * not NeoPlatformBase, is printed and switches the platform flag off in NeoManager, while
   * neoBase keeps whatever value it already had.
   */
  public static void platformInit() {
    try {
      String mplatform = NeoManager.getInstance().getPlatJson().getString("platform");
      Class<?> clazz = Class.forName(mplatform);
      Method instance = clazz.getDeclaredMethod("getInstance");
      // A null receiver is passed because getInstance is invoked as a static method.
      neoBase = (NeoPlatformBase) instance.invoke(null);
    } catch (Exception e) {
      e.printStackTrace();
      NeoManager.getInstance().setIsOpenPlatform(false);
    }
  }

  public void initSDK(Activity activity, InitCallBack initBack) {
    if (neoBase != null) {
      neoBase.initSDK(activity, initBack);
    }
  }

  public void login() {
    if (neoBase != null) {
      neoBase.login();
    }
  }

  public void openLoginView(Activity activity) {
    if (neoBase != null) {
      neoBase.openLoginView(activity);
    }
  }

  public void loginSuccess() {
    if (neoBase != null) {
      neoBase.loginSuccess();
    }
  }

  public void logout() {
    if (neoBase != null) {
      neoBase.logout();
    }
  }

  public void switchAccout() {
    if (neoBase != null) {
      neoBase.switchAccout();
    }
  }

  public void openSupport() {
    if (neoBase != null) {
      neoBase.openSupport();
    }
  }

  public void levelUp(GameData mGameData, String clientUrl, String which) {
    if (neoBase != null) {
      neoBase.levelUp(mGameData, clientUrl, which);
    }
  }

  public void pay(Map<String, String> orderInfo, GameData mGameData, String orderIdPlat) {
    if (neoBase != null) {
      neoBase.pay(orderInfo, mGameData, orderIdPlat);
    }
  }

  public void getProductList(ArrayList<String> skuList) {
    if (neoBase != null) {
      neoBase.getProductList(skuList);
    }
  }

  /**
   * The application and activity lifecycle hooks below forward in the same null-guarded way.
   */
  public void applicitiononCreate(Application application) {
    if (neoBase != null) {
      neoBase.applicitiononCreate(application);
    }
  }

  public void attachBaseContext(Context context) {
    if (neoBase != null) {
      neoBase.attachBaseContext(context);
    }
  }

  public void onConfigurationChanged(Application application, Configuration newConfig) {
    if (neoBase != null) {
      neoBase.onConfigurationChanged(application, newConfig);
    }
  }

  public void onResume() {
    if (neoBase != null) {
      neoBase.onResume();
    }
  }

  public void onPause() {
    if (neoBase != null) {
      neoBase.onPause();
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (neoBase != null) {
      neoBase.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * neoBase is not cleared here, so later calls still reach the same delegate.
   */
  public void onDestroy() {
    if (neoBase != null) {
      neoBase.onDestroy();
    }
  }
}
