// Plain stand-in for the Facebook SDK (sign-in is not rebuilt): a stand-in user signs in.
package com.facebook;

public class FacebookSdk {
    private static boolean autoInit;

    public static void setAutoInitEnabled(boolean enabled) {
        autoInit = enabled;
    }
}
