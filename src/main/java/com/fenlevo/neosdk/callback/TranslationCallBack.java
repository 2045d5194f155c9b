/*
 * Returns a text on success, or an int error code and message.
 */
package com.fenlevo.neosdk.callback;

public interface TranslationCallBack {
    void onSuccess(String text);
    void onError(int errorCode, String msg);
}
