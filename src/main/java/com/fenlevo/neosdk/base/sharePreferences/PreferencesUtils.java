/*
 * Static helpers that read, write and delete string entries in a private SharedPreferences file,
 * chosen by name on each call. Writes go through an Editor and commit(), so the file is updated
 * before the method returns. deletAll and hasData build on getAll, and writeToPreferences picks
 * its own time-based key. The synchronized methods share the class lock, so a delete, save or
 * getAll on one thread waits for one already running on another.
 */
package com.fenlevo.neosdk.base.sharePreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlevo.neosdk.base.baseutils.NeoLog;

import java.util.Map;

public class PreferencesUtils {
    /**
     * 获取
     * @param mContext 上下文
     * @param name    保存的文件名称
     * @param key    键
     * @return String value 读取的值
     */
    public static String readFromPreferences(Context mContext, String name, String key) {
        // Starts as "" so the caller gets an empty string both when the key is absent and when
        // opening or reading the file throws; the exception is only logged.
        String value="";
        try{
            SharedPreferences sPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            value=sPreferences.getString(key, "");
        }catch (Exception e){
            NeoLog.e("readFromPreferences Exception:" + e.getLocalizedMessage());
        }
        return value;
    }

    /**
     * 删除
     * @param mContext 上下文
     * @param name 保存的文件名称
     * @param key 键
     */
    public static synchronized void deletsPreferences(Context mContext,String name, String key) {
        SharedPreferences sPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 保存
     */
    public static synchronized void savePreferences(Context mContext, String name, String key, String value) {
        SharedPreferences sPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获得
     */
    public static synchronized Map<String, ?> getAll(Context mContext, String name) {
        SharedPreferences sPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        Map<String, ?> allContent = sPreferences.getAll();
        return allContent;
    }

    /**
     * 清除所有的值
     */
    public static void deletAll(Context mContext,String name){
        try {
            Map<String, ?> allContent = getAll(mContext, name);
            NeoLog.d("allContent.size："+allContent.size());
            for (Map.Entry<String, ?> entry : allContent.entrySet()) {
                NeoLog.d("entry.getKey()："+entry.getKey()+"entry.getValue()："+entry.getValue());
                // Each key is removed by its own committed edit, so a file with n entries is
                // written n times, and a failure part-way leaves the remaining keys in place.
                deletsPreferences(mContext,name,entry.getKey()+"");
            }
        } catch (Exception e) {
            NeoLog.e("checkAccountInfo Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static boolean hasData(Context mContext, String name){
        SharedPreferences sPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        Map<String, ?> allContent = sPreferences.getAll();
        NeoLog.i("all:" + allContent.toString());
        // Reads the file again rather than reusing allContent; true means at least one key of any
        // value type is stored.
        return !sPreferences.getAll().isEmpty();
    }

    public static void writeToPreferences(Context mContext,String name,String msg){
        SharedPreferences sPreferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        // The key is the current time in whole seconds, and the loop counts upward past taken keys
        // so nothing is overwritten: if key 100 is already in use, the message is stored under
        // 101.
        long key = System.currentTimeMillis() / 1000;
        while (sPreferences.contains(key + "")) {
            key++;
        }
        editor.putString(key + "", msg);
        editor.commit();
    }
}
