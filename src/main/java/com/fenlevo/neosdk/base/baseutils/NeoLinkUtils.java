/*
 * Opens a link in whichever app handles ACTION_VIEW for it and returns whether the activity start
 * succeeded.
 */
package com.fenlevo.neosdk.base.baseutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 打开 VIP 客户经理联系方式链接
 */
public class NeoLinkUtils {
    private static NeoLinkUtils instance;

    public static synchronized NeoLinkUtils getInstance() {
        if (instance == null) {
            instance = new NeoLinkUtils();
        }
        return instance;
    }

    public boolean showAppmanager(Activity activity, String link) {
        // A null activity, or a null or empty link, returns false without trying to open anything.
        if (activity == null || TextUtils.isEmpty(link)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            NeoLog.e("showAppmanager Exception:" + e.getLocalizedMessage());
        }
        return false;
    }
}
