/*
 * Shares an image or text by sending an ACTION_SEND intent directly to one app's package, and
 * reports the outcome to the callback. That callback, set through setShareCallBack, must be in
 * place before any share call, because share uses it without a check. Images are handed over as
 * FileProvider content URIs with read permission granted; text goes in EXTRA_TEXT.
 */
package com.fenlevo.neosdk.module.share;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.callback.NeoShareCallBack;
import com.fenlevo.neosdk.module.NeoManager;

import java.io.File;

/**
 * 分享到 Facebook、Twitter、Instagram（图片 + 话题文字）及 Facebook 链接，交给已安装的应用
 */
public class NeoShareManager {
    private static NeoShareManager instance;
    private NeoShareCallBack shareCallBack;

    public static synchronized NeoShareManager getInstance() {
        if (instance == null) {
            instance = new NeoShareManager();
        }
        return instance;
    }

    public void setShareCallBack(NeoShareCallBack callBack) {
        this.shareCallBack = callBack;
    }

    public void shareForFaceBook(String image, String text) {
        share(NeoManager.getInstance().getContext(), "com.facebook.katana", image, text);
    }

    public void shareForTwitter(Activity act, String image) {
        share(act, "com.twitter.android", image, null);
    }

    public void shareForIns(Activity act, String image) {
        share(act, "com.instagram.android", image, null);
    }

    public void shareForFBLink(String link, String text) {
        // A null text sends the link alone; otherwise link and text are joined by one space, so
        // "L" and "T" give "L T".
        share(NeoManager.getInstance().getContext(), "com.facebook.katana", null, text == null ? link : link + " " + text);
    }

    private void share(final Activity act, final String pkg, final String image, final String text) {
        // All work runs on the activity's UI thread, so the callback is invoked there too.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing target app ends in onError naming the package, and nothing is started.
                if (!NeoUtils.checkAppInstalled(act, pkg)) {
                    shareCallBack.onError(pkg + " is not installed");
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setPackage(pkg);
                    if (image != null) {
                        intent.setType("image/*");
                        // The authority is the host package name plus ".fileprovider".
                        // FileProvider throws if the file lies outside the paths configured for
                        // it, and that exception reaches onError.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", new File(image)));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent.setType("text/plain");
                    }
                    if (text != null) {
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                    }
                    act.startActivity(intent);
                    // onSuccess means the target app was started, not that anything was posted.
                    shareCallBack.onSuccess();
                } catch (Exception e) {
                    NeoLog.e("share Exception:" + e.getLocalizedMessage());
                    shareCallBack.onError(e.getLocalizedMessage());
                }
            }
        });
    }
}
