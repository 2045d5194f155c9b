/*
 * Reports an outcome as cancelled, succeeded, or failed with a message.
 */
package com.fenlevo.neosdk.callback;

public interface NeoShareCallBack {
    void onCanel();
    void onSuccess();
    void onError(String error_msg);
}
