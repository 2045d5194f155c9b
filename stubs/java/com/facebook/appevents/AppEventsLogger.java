// Plain stand-in for the Facebook SDK (sign-in is not rebuilt): a stand-in user signs in.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** App Events: activation and logged events are recorded, as "name" and "name:bundle". */
public class AppEventsLogger {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());
    private static boolean activated;

    public static void activateApp(Application application) {
        activated = true;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        recorded.add(eventName + ":" + parameters);
    }
}
