/*
 * Delivers a data string on success, or an int error code and message.
 */
package com.fenlevo.neosdk.callback;

public interface VIPLevelCallBack {
    void onSuccess(String data);
    void onError(int errorCode, String msg);
}
