/*
 * Looks up resources by name through Utils, using the context from the most recent getInstance
 * call. It loads bitmaps from the hot-update directory first and falls back to the app's assets.
 */
package com.fenlevo.neosdk.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.openadsdk.Utils;

import java.io.File;
import java.io.InputStream;

/**
 * 按名称查找资源；图片先读热更新目录，不存在时读 assets
 */
public class ResUtil {
    private static ResUtil instance;
    private Context context;

    public static ResUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ResUtil();
        }
        // The context is replaced on every call, so getIdentifier and getString use whichever
        // context was passed last.
        instance.context = context;
        return instance;
    }

    public int getIdentifier(String name, String type) {
        return Utils.getId(context, name, type);
    }

    public String getString(String name) {
        return Utils.getString(context, name, "string");
    }

    /**
     * For path "a.png" it first tries the file NeoManager.SD_CARD_PATH + "a.png" and then the
     * asset "a.png". Any exception, including a missing asset, is logged and gives null.
     */
    public static Bitmap getBitmap(Context context, String path) {
        try {
            File file = new File(NeoManager.SD_CARD_PATH + path);
            if (file.isFile()) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            NeoLog.e("getBitmap Exception:" + path + " " + e.getLocalizedMessage());
        }
        return null;
    }
}
