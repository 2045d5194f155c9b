/*
 * Detects a notched screen by manufacturer and reads the device's total memory. hasNotchInScreen
 * upper-cases Build.MANUFACTURER and runs one vendor check. The checks use hidden vendor classes
 * or fields read by reflection, a package-manager feature, a property lookup, or a list of model
 * names. Any other manufacturer, and any check whose reflection fails, gives false.
 * getTotalInternalMemorySize parses the first line of /proc/meminfo.
 */
package com.game.core;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class NotchUtil {
    /**
     * Feature id passed to FtFeature.isFeatureSupport in the vivo check.
     */
    private static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有凹槽

    /**
     * 判断是否 有刘海屏
     */
    public static boolean hasNotchInScreen(Context activity)
    {
        boolean flag = false;
        // Matching uses the upper-cased name, so "Xiaomi" and "XIAOMI" both reach the Xiaomi
        // check.
        switch (Build.MANUFACTURER.toUpperCase()) // Build.MANUFACTURER 获取厂商
        {
            case "HUAWEI":
                flag = hasNotchInScreenHuawei(activity);
                break;
            case "VIVO":
                flag = hasNotchInScreenAtVivo(activity);
                break;
            case "OPPO":
                flag = hasNotchInScreenAtOppo(activity);
                break;
            case "ONEPLUS":
                flag = hasNotchInScreenAtOnePlus();
                break;
            case "NUBIA":
                flag = hasNotchInScreenAtNubia();
                break;
            case "MEIZU":
                flag = hasNotchInScreenAtMeizu();
                break;
            case "XIAOMI":
                flag = hasNotchInScreenXiaomi();
                break;
        }
        return flag;
    }

    /**
     * @see小米刘海手机
     */
    private static boolean hasNotchInScreenXiaomi() {
        // Only the exact value "1" counts as a notch; null or any other value gives false.
        String notch = System.getProperty("ro.miui.notch");
        if (notch != null && !notch.isEmpty() && notch.equals("1"))
            return true;
        else
            return false;
    }

    /**
     * @see 华为刘海手机
     */
    private static boolean hasNotchInScreenHuawei(Context context) {
        boolean hasNotchInScreen = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // Where this class or method is absent, loading or calling it throws, and the catch
            // returns false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the class object passed as receiver is ignored by invoke.
            hasNotchInScreen = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            return false;
        }
        return hasNotchInScreen;
    }

    /**
     * @see OPPO刘海手机
     */

    private static boolean hasNotchInScreenAtOppo(Context context){
        // True only when the package manager reports this vendor feature.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * @see VIVO刘海手机
     */
    private static boolean hasNotchInScreenAtVivo(Context context){
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Static call with the feature id; any reflection failure means no notch.
            ret = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
        } catch (Throwable e) {
            return false;
        }
        return ret;
    }

    /**
     * @see 努比亚刘海手机
     */
    private static boolean hasNotchInScreenAtNubia(){
        String model = Build.MODEL;
        // Substring match, so any model name containing this code counts.
        if(model.contains("NX606J")) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * @see 一加刘海手机
     */
    private static boolean hasNotchInScreenAtOnePlus(){
        String model = Build.MODEL;
        // Only model names containing one of these three codes count as notched; every other model
        // returns false.
        if(model.contains("ONEPLUS A6000") || model.contains("ONEPLUS A6010") || model.contains("GM1900")) {
            return true;
        }else{
            return false;
        }
    }


    /**
     * @see 魅族刘海手机
     */
    private static boolean hasNotchInScreenAtMeizu(){
        boolean hasNotch = false;
        try {
            // Reads a static boolean field; a missing class or field leaves the result false.
            hasNotch = (boolean) Class.forName("flyme.config.FlymeFeature")
                    .getDeclaredField("IS_FRINGE_DEVICE").get(null);
        } catch (Exception e) {
        }
        return hasNotch;
    }

    /**
     * 读取 /proc/meminfo 第一行中的总内存数值（kB）
     */
    public static String getTotalInternalMemorySize() {
        BufferedReader reader = null;
        String totalMemory = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String memInfo = reader.readLine();
            if (memInfo != null) {
                totalMemory = memInfo;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The number sits between the colon and the first 'k'; "MemTotal:   3809036 kB" gives
        // "3809036", which is parsed to int and turned back into a string.
        totalMemory = Integer.parseInt(totalMemory.substring(
                totalMemory.indexOf(':') + 1, totalMemory.indexOf('k')).trim()) + "";
        return totalMemory;
    }
}
