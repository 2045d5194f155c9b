/*
 * Two success-only hooks, each handing back one string result.
 */
package com.fenlevo.neosdk.callback;

public interface InfoCallBack {

    void onTimeSucces(String timestamp);

    void onIPSucces(String responseIP);
}
