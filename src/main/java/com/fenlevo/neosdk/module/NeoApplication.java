/*
 * Forwards application lifecycle callbacks to the NeoSDK singleton.
 */
package com.fenlevo.neosdk.module;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.fenlevo.neosdk.NeoSDK;

/**
 * 类描述：初始化SDK
 */
public class NeoApplication extends Application {

    @Override
    public void onCreate() {

        // The SDK receives onCreate before the framework's own super.onCreate runs.
        NeoSDK.getInstance().applicitiononCreate(this);
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before the SDK sees it.
        NeoSDK.getInstance().attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NeoSDK.getInstance().onConfigurationChanged(this, newConfig);
    }
}
