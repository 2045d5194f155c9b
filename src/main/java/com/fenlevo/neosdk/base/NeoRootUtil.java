/*
 * Reports a device as rooted when the build tags contain test-keys or when any of a fixed list of
 * su binary or Superuser app paths exists on disk.
 */
package com.fenlevo.neosdk.base;

import java.io.File;

/**
 * 判断设备是否已 ROOT：su 文件或 test-keys 编译
 */
public class NeoRootUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        String tags = android.os.Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // The first path that exists ends the scan with true.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
