/*
 * Updates SDK resources under NeoManager.SD_CARD_PATH from a remote base URL, then lets
 * initialization go on. downloadForFile fetches the remote NeoMd hash map and compares it with the
 * local copy. It passes the changed files, plus NeoMd itself, to DownloadFileAsync on the main
 * thread. downloadForZip streams one archive into ZipExtractorTask. Both read from the network on
 * the calling thread, which Android does not allow on the main thread. On failure each sets
 * InitManager's hot flag to 1 and calls toInit; downloadForZip does so after success as well.
 */
package com.fenlevo.neosdk.base.baseutils;

import android.os.Handler;
import android.os.Looper;

import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.init.InitManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SDK 资源热更新：
 * 版本差 1 时按 NeoMd（{"dir|dir|file":"md5"}）只下载有变化的文件，交给 DownloadFileAsync；
 * 版本差大于 1 时下载 fenlevo.zip 整包解压到 SD_CARD_PATH。完成或失败后都继续初始化。
 */
public class DownloadFactory {
    private static DownloadFactory instance;

    public static synchronized DownloadFactory getInstance() {
        if (instance == null) {
            instance = new DownloadFactory();
        }
        return instance;
    }

    /**
     * Only entries whose remote hash differs from the local value are queued, after NeoMd itself.
     * A changed key "ui|btn|ok.png" becomes url + "/ui/btn/ok.png". checkMap receives every remote
     * pair, changed or not.
     */
    public void downloadForFile(String url, int resourceVersion) {
        try {
            JSONObject remote = new JSONObject(read(open(url + "/NeoMd")));
            File local = new File(NeoManager.SD_CARD_PATH + "fenlevo/NeoMd");
            JSONObject old = local.isFile() ? new JSONObject(NeoUtils.getFileString(local)) : new JSONObject();
            final List<String> urlList = new ArrayList<>();
            final Map<String, String> checkMap = new HashMap<>();
            urlList.add(url + "/NeoMd");
            Iterator<String> keys = remote.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                checkMap.put(key, remote.getString(key));
                if (!remote.getString(key).equals(old.optString(key))) {
                    urlList.add(url + "/" + key.replace("|", "/"));
                }
            }
            // The version is stored as soon as the list is built, before DownloadFileAsync has
            // run.
            NeoData.getInstance().setSdkResourceVersion(String.valueOf(resourceVersion));
            // execute() is posted to the main looper, so DownloadFileAsync is started from the
            // main thread whatever thread called this method.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new DownloadFileAsync(urlList, checkMap, NeoManager.SD_CARD_PATH, NeoManager.getInstance().getContext()).execute();
                }
            });
        } catch (Exception e) {
            NeoLog.e("downloadForFile Exception:" + e.getLocalizedMessage());
            // Any network, JSON or local-file failure skips the update and continues
            // initialization with the hot flag set to 1.
            InitManager.getInstance().setIsHot(1);
            InitManager.getInstance().toInit();
        }
    }

    public void downloadForZip(String url, int resourceVersion) {
        try {
            // The resource version is recorded only if the whole archive unpacked without an
            // exception.
            ZipExtractorTask.unZip(open(url + "/fenlevo.zip"), NeoManager.SD_CARD_PATH);
            NeoData.getInstance().setSdkResourceVersion(String.valueOf(resourceVersion));
        } catch (Exception e) {
            NeoLog.e("downloadForZip Exception:" + e.getLocalizedMessage());
        }
        // Runs whether the unzip succeeded or failed, so initialization continues in both cases.
        InitManager.getInstance().setIsHot(1);
        InitManager.getInstance().toInit();
    }

    /**
     * Connect timeout is 5 s and read timeout 10 s; either raises an exception that the callers
     * catch.
     */
    private static InputStream open(String url) throws Exception {
        URLConnection conn = new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        return conn.getInputStream();
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8, closing the stream even when
     * reading fails.
     */
    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
