// Plain stand-in for the Adjust SDK (an ad-attribution service, not rebuilt): events are recorded, an adid is given.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Adjust {
    /** What the SDK was told, in order: "onCreate:appToken", "event:token{params}", "pushToken:...", "referrer:...". */
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
    private static String adid;

    public static void onCreate(AdjustConfig config) {
        adid = UUID.randomUUID().toString().replace("-", "");
        recorded.add("onCreate:" + config.appToken);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void setPushToken(String token, Context context) {
        recorded.add("pushToken:" + token);
    }

    public static void trackEvent(AdjustEvent event) {
        recorded.add("event:" + event.token + event.callbackParameters);
    }

    public static String getAdid() {
        return adid;
    }
}
