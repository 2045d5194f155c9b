/*
 * Wraps android.util.Log with a shared on/off flag and a tag naming the calling class, method and
 * line. Each of the five level methods checks the flag, replaces a null message with a fixed
 * placeholder, and gets its tag from genTag. genTag reads a fixed stack depth, so it must be
 * called straight from a level method.
 */
package com.fenlevo.neosdk.base.baseutils;

import android.util.Log;

import com.fenlevo.neosdk.config.SDKData;

/**
 * Log的工具類,可以很好的記錄Log資訊，Log檔案的分類，
 * 可以分為v,d,i,w,e。
 * V = verbose 詳細
 * D = Debug 除錯
 * I = Info 模組之間互相交換的訊息，資訊
 * W = Warning
 * E = Error
 */
public class NeoLog {

    /**
     * the default TAG of Log.
     */
    private static String TAG = "NeoSDK";

    /**
     * whether show the log or not.
     * <p>
     * true -- show; false -- not show.
     */
    private static boolean isOpenlog = true;


    /**
     * set the isOpenlog
     *
     * @param isOpenLog 是否開啟除錯模式
     */
    public static void setDebugLog(boolean isOpenLog) {
        // Needs an "isTest" entry in the map; when it is "1", logging stays on whatever the
        // argument says.
        if (SDKData.getInstance().getMap().get("isTest").equals("1")) {
            isOpenlog = true;
        } else {
            isOpenlog = isOpenLog;
        }

    }

    public static void v(String msg) {
        if (isOpenlog) {
            Log.v(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void d(String msg) {
        if (isOpenlog) {
            Log.d(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void i(String msg) {
        if (isOpenlog) {
            Log.i(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void w(String msg) {
        if (isOpenlog) {
            Log.w(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    public static void e(String msg) {
        if (isOpenlog) {
            Log.e(genTag(), msg == null ? "msg is empty" : msg);
        }
    }

    private static String genTag() {
        // Index 4 skips the getStackTrace frames, genTag and the level method to reach the code
        // that called NeoLog.
        StackTraceElement targetStackTraceElement = Thread.currentThread().getStackTrace()[4];
        StringBuffer targetClassName = new StringBuffer(TAG);
        NeoLog.control(targetClassName, targetStackTraceElement);
        return targetClassName.toString();
    }

    /**
     * Appends caller details to the base tag, e.g. "NeoSDK: com.example.Foo.bar(L:42)".
     */
    private static void control(StringBuffer targetClassName, StackTraceElement ele) {
        if (ele == null) {
            targetClassName.append("no ele");
        } else {
            targetClassName.append(": " + ele.getClassName());
            targetClassName.append("." + ele.getMethodName());
            targetClassName.append("(L:" + ele.getLineNumber() + ")");
        }
    }
}
