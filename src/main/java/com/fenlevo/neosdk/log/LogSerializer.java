/*
 * Saves and reads text in the app's private internal files, one file per key, through one shared
 * instance that keeps the first Context it receives. getInstance must be called with a non-null
 * Context before saveLogs or loadLogs. destroy drops that Context, so the next getInstance call
 * stores a new one.
 */
package com.fenlevo.neosdk.log;

import android.content.Context;

import com.fenlevo.neosdk.base.baseutils.NeoLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 类描述：日志序列化存储
 */
public class LogSerializer {

    /**
     * Shared by all callers; created on the first getInstance call and not replaced afterwards.
     */
    private static LogSerializer mLogs;
    private static Context mContext;

    private LogSerializer() {

    }

    public static synchronized LogSerializer getInstance(Context context) {
        if (mLogs == null) {
            mLogs = new LogSerializer();
        }
        // Only the first non-null context is kept; later calls passing a different context are
        // ignored until destroy clears it.
        if (mContext == null) {
            mContext = context;
        }
        return mLogs;
    }

    /**
     * 保存文件
     */
    public void saveLogs(String key, String data) throws IOException {

        Writer writer = null;
        try {

            // MODE_PRIVATE truncates any existing file named key, so each save replaces the
            // previous contents instead of appending.
            FileOutputStream out = mContext.openFileOutput(key, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(data);

            NeoLog.d(data);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * 读取文件
     */
    public String loadLogs(String key) throws IOException {
        String data = null;
        BufferedReader reader = null;
        try {

            NeoLog.d("key:" + key);
            FileInputStream in = mContext.openFileInput(key);
            reader = new BufferedReader(new InputStreamReader(in));

            StringBuilder sb = new StringBuilder();

            String line = "";
            // readLine strips line terminators, so text saved as "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            NeoLog.i("data:" + data);
        } catch (FileNotFoundException e) {
            // A key with no file yet is not treated as an error: it is logged and null is
            // returned.
            NeoLog.w("FileNotFoundException:" + e.getLocalizedMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return data;
    }

    /**
     * 清除文件
     */
    private void deleteUserInfo(Context context, String fileName) throws IOException {
        Writer writer = null;
        try {
            // Opening in private mode and writing an empty string leaves the file empty but still
            // present.
            FileOutputStream out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write("");
            NeoLog.i("deleteUserInfo:" + fileName);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * 释放上下文引用
     */
    public static void destroy() {

        if (mContext != null) {
            mContext = null;
        }

    }
}
