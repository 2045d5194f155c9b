// Small working replacement for EasyProtectorLib (served by no registry here): the emulator check
// decides from the device's build properties; answers "true" or "false".
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {
    public static String checkIsRunningInEmulator(Context context) {
        String fingerprint = Build.FINGERPRINT.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        boolean emulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || fingerprint.contains("vbox") || model.contains("google_sdk") || model.contains("emulator")
                || model.contains("android sdk built for") || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
        return String.valueOf(emulator);
    }
}
