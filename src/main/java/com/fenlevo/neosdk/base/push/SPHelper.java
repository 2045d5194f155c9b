/*
 * Stores push entries as key/value pairs in the single preferences file named by
 * Constants.PUSH_REPORT, through PreferencesUtils and the application context kept by init.
 */
package com.fenlevo.neosdk.base.push;

import android.content.Context;

import com.fenlevo.neosdk.base.Constants;
import com.fenlevo.neosdk.base.sharePreferences.PreferencesUtils;

import java.util.Map;

/**
 * 本地推送计划：PreferencesUtils 上的固定文件 Constants.PUSH_REPORT
 */
public class SPHelper {
    private static Context context;

    /**
     * Must run before any other method; until then context is null and is passed to
     * PreferencesUtils as it is.
     */
    public static void init(Context ctx) {
        // Keeps the application context rather than ctx itself, so no activity is held by this
        // static field.
        context = ctx.getApplicationContext();
    }

    public static void save(String key, String value) {
        PreferencesUtils.savePreferences(context, Constants.PUSH_REPORT, key, value);
    }

    public static boolean hasData() {
        return PreferencesUtils.hasData(context, Constants.PUSH_REPORT);
    }

    public static Map<String, ?> getAll() {
        return PreferencesUtils.getAll(context, Constants.PUSH_REPORT);
    }

    public static void remove(String key) {
        PreferencesUtils.deletsPreferences(context, Constants.PUSH_REPORT, key);
    }

    public static void clear() {
        PreferencesUtils.deletAll(context, Constants.PUSH_REPORT);
    }
}
