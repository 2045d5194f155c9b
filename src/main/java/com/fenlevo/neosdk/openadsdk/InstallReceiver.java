/*
 * Forwards each install broadcast to Adjust's referrer receiver, making a fresh receiver per
 * broadcast and ignoring null intents.
 */
package com.fenlevo.neosdk.openadsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null)
            new AdjustReferrerReceiver().onReceive(context, intent);

    }
}
