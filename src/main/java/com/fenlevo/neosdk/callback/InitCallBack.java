/*
 * Listener with success and failure pairs for init, products, payment and game info, plus
 * success-only hooks for login, logout and other actions. Error codes are strings except in
 * onGameInfoFail, which takes an int.
 */
package com.fenlevo.neosdk.callback;

import java.util.List;

public interface InitCallBack {

    void onInitError(String errorcode, String msg);
    void onProductFail(String errorcode, String msg);
    void onPayFail(String errorcode, String msg);
    void onPaySuccess();
    void onProductSuccess(List<String> list);
    void onInitSuccess(String pinCode);
    void onLoginSuccess(String pinCode);
    void onLogoutSuccess();
    void onGiftSuccess();
    void onbindEmailSuccess();
    void onclaimRewardSuccess();
    void onUpgradeSuccess();
    void onGameInfoSuccess(int status, long timestamp);
    void onGameInfoFail(int errorcode, String msg);
}
