/*
 * Unpacks a zip stream, taken from the app's assets or any other source, into a target folder and
 * recreates its directories.
 */
package com.fenlevo.neosdk.base.baseutils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 assets 中的资源包（或下载的 zip）到指定目录
 */
public class ZipExtractorTask {

    public static void UnZipAssetsFolder(Context context, String assetName, String outPath) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        unZip(in, outPath);
    }

    /**
     * Each entry is resolved against outPath. An entry whose canonical path falls outside that
     * folder, such as "../x", aborts with an IOException, and entries written before it stay in
     * place. Closing the ZipInputStream at the end also closes the input.
     */
    public static void unZip(InputStream input, String outPath) throws IOException {
        File outDir = new File(outPath);
        ZipInputStream zip = new ZipInputStream(input);
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(outDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(outDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created for file entries because an archive need not list its
                // directory entries first.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // zip.read returns -1 at the end of the current entry, so each file receives
                    // only its own bytes.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } finally {
            zip.close();
        }
    }
}
