package com.fenlevo.neosdk.module;

import android.app.Application;

import com.fenlevo.neosdk.NeoSDK;

/**
 * 类描述：初始化SDK
 */
public class NeoApplication extends Application {

    @Override
    public void onCreate() {

        NeoSDK.getInstance().applicitiononCreate(this);
        super.onCreate();
    }
}
