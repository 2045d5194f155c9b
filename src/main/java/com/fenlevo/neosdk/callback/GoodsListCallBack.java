/*
 * Delivers a string list with a currency type, or an error code and message.
 */
package com.fenlevo.neosdk.callback;

import java.util.List;

public interface GoodsListCallBack {
    void onSuccess(List<String> list,String currencyType);
    void onError(int errorCode, String msg);
}
