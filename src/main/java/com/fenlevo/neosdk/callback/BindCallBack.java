/*
 * Receives a bind result: success with a type and two flags, or failure.
 */
package com.fenlevo.neosdk.callback;

public interface BindCallBack {
    void onSuccess(String Type,boolean isLogin,boolean isGift);
    void onFail(int errorCode, String msg);
}
