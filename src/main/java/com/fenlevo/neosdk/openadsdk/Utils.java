/*
 * Resolves a named resource in the app's own package to its id, then to its string value.
 */
package com.fenlevo.neosdk.openadsdk;

import android.content.Context;

public class Utils {

    public static String getString(Context c, String key, String type) {
        return c.getResources().getString(getId(c, key, type));
    }

    public static int getId(Context c, String key, String type) {
        // Yields 0 when no resource matches.
        return c.getResources().getIdentifier(key, type, c.getPackageName());
    }
}
