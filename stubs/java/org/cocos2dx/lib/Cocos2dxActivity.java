// Plain stand-in for the Cocos2d-x engine's activity (the engine is a host, not rebuilt here).
// It only gives the subclasses the members they use; it creates no GL view and loads no native libraries.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onLoadNativeLibraries() {
    }
}
