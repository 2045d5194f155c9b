/*
 * Reports success, or failure with an int code and message.
 */
package com.fenlevo.neosdk.callback;

public interface OperateCallBack {
    void onSuccess();
    void onError(int errorCode, String msg);
}
