// Plain stand-in for the Bugly crash-reporting service: it reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /**
     * Does nothing here; Bugly's version starts crash reporting.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
