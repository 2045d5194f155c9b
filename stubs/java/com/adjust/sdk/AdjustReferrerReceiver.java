// Plain stand-in for the Adjust SDK (an ad-attribution service, not rebuilt): events are recorded, an adid is given.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This stub only records the referrer; Adjust's receiver hands it to the SDK.
        Adjust.recorded.add("referrer:" + intent.getStringExtra("referrer"));
    }
}
