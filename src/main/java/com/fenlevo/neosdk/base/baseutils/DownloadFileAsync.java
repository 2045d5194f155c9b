/*
 * Downloads a list of URLs one after another into a single output folder on a background thread,
 * then checks each downloaded file's MD5 against a map, copies the matching ones into place, and
 * restarts initialization. The constructor optionally builds a non-cancelable progress dialog.
 * onPreExecute shows it with one step per URL, download advances it by one for each URL it
 * attempts, and onPostExecute dismisses it. The URL list is consumed from its head. fileList
 * collects every target file, including files whose transfer threw, for the check in
 * onPostExecute.
 */
package com.fenlevo.neosdk.base.baseutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.init.InitManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadFileAsync extends AsyncTask<String, String, String> {

    /**
     * Running byte total added to by ProgressReportingOutputStream; it is not reset between files,
     * so it grows across the whole task.
     */
    private int mProgress = 0;
    private List<String> urlList; //url地址
    private Context mContext; //上下文
    private ProgressDialog mDialog;  //进度条对话框
    private ProgressReportingOutputStream mOutputStream; // 输出流
    /**
     * Keys are '|'-separated relative paths whose last segment is a file name; values are the
     * expected MD5 of that file.
     */
    private Map<String, String> checkMap;
    /**
     * Filled in URL order by download before each transfer starts, so it also holds files whose
     * transfer failed.
     */
    private List<File> fileList = new ArrayList<>();
    private int max;
    private String outPath;

    public DownloadFileAsync(List<String> urlList, Map<String, String> checkMap, String outPath, Context context) {
        this.urlList = urlList;
        this.checkMap = checkMap;
        // Taken before download removes entries from urlList, which is the caller's own list
        // object and ends up empty.
        this.max = urlList.size();
        this.outPath=outPath;
        // Without a context no dialog exists, and every later dialog call is guarded by a null
        // check.
        if (context != null) {
            mDialog = new ProgressDialog(context);
            mDialog.setCancelable(false);
            mContext = context;
        } else {
            mDialog = null;
        }

    }


    @Override
    protected void onPreExecute() {
        // Nothing is shown for an empty list; the maximum is the URL count, matching the single
        // increment per URL in download.
        if (mDialog != null && urlList.size() != 0) {
            if (!mDialog.isShowing()) {
                mDialog.setMessage("Downloading File ...");
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 进度样式
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // cancel(false) only flags the task; the loop in download does not check
                        // it and keeps running until the list is empty.
                        cancel(false);
                    }
                });
                mDialog.setMax(urlList.size());
                mDialog.show();
            }
        }
    }


    @Override
    protected String doInBackground(String... arg0) {
        return download();
    }

    @Override
    protected void onPostExecute(String unused) {
        NeoLog.i("unused: " + unused);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (isCancelled()) {
            return;
        }
        // Each file is compared against every key; a key matches when its last segment equals the
        // file's name.
        for (File file : fileList) {
            InitManager.getInstance().setIsHot(1);
            NeoLog.e("\u4e0b\u8f7d\u5b8c\u6210!" + file.getPath());

            for (String key : checkMap.keySet()) {
                String[] temp = key.split("\\|");

                // Example: key "a|b|c.zip" gives fileName "c.zip" and path "a/b/c.zip", so a
                // matching file is copied to SD_CARD_PATH + "a/b/c.zip".
                String fileName = temp[temp.length - 1];
                String path = key.replace("|", "/");
                try {
                    if (file.getName().equals(fileName)) {
                        String md5 = NeoUtils.getFileMD5(file);
                        // Only an exact MD5 match is copied; a mismatch leaves the file only in
                        // outPath, and any exception is logged before the next key is tried.
                        if (md5.equals(checkMap.get(key))) {
                            // checkMap里面有这个文件名字的，就保存起来
                            NeoLog.e("######### check  key !" + key);
                            NeoUtils.copyFile(file.getPath(), NeoManager.SD_CARD_PATH + path);
                        }
                    }
                } catch (Exception e) {
                    NeoLog.e("check MD% Exception!" + e.getLocalizedMessage());
                }
            }

        }

        // Runs whether or not any file matched, then init is restarted.
        NeoUtils.copyFile(NeoManager.SD_CARD_PATH + "/NeoMd", NeoManager.SD_CARD_PATH + "/fenlevo/NeoMd");
        InitManager.getInstance().setIsHot(1);
        InitManager.getInstance().toInit();

    }

    /**
     * Values sent by publishProgress arrive here and are dropped; the dialog only moves through
     * incrementProgressBy in download.
     */
    @Override
    protected void onProgressUpdate(String... progress) {
    }

    /**
     * 复制文件
     *
     * @param input
     * @param output
     */
    private int copy(InputStream input, OutputStream output) {
        // Streams in 8 KB chunks and returns the bytes written. On an IOException the partial
        // count is returned. Both buffered streams are closed in every case, which also closes the
        // stream passed in.
        byte[] buffer = new byte[1024 * 8];
        BufferedInputStream in = new BufferedInputStream(input, 1024 * 8);
        BufferedOutputStream out = new BufferedOutputStream(output, 1024 * 8);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * 下载文件
     */
    private String download() {
        // Always works on the head of the list and removes it after each attempt, successful or
        // not, so one bad URL does not stop the rest.
        while (urlList.size() > 0) {

            try {
                URL mUrl = new URL(urlList.get(0));
                NeoLog.i("\u6587\u4ef6\u540d\u5b57:" + new File(mUrl.getFile()).getName());
                String temp=new File(mUrl.getFile()).getName();
                NeoLog.i("\u6587\u4ef6\u593e:" + outPath);
                // 取得文件
                File file = new File(outPath, temp);
                fileList.add(file);
                // 创建路径
                File out = new File(outPath);
                if (!out.exists()) {
                    NeoLog.e("\u5275\u5efa\u6587\u4ef6\u593e");
                    out.mkdirs();
                }
                // An older copy is removed first; in either branch the FileOutputStream below
                // creates or truncates the file.
                if (file.exists()) {
                    NeoLog.e("\u6587\u4ef6\u5df2\u5b58\u5728\uff01");
                    file.delete();
                    NeoLog.e("\u5220\u9664\u6587\u4ef6\uff01");
                } else {
                    // 创建文件
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                NeoLog.e("out=" + outPath + ",mUrl.getFile()=" + mUrl.getFile());
                URLConnection conn = mUrl.openConnection();
                // Five-second limits for connecting and for each read; a timeout throws into the
                // catch below.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // -1 when the server sends no length, which disables the completeness check below.
                int length = conn.getContentLength();
                if (file.exists() && (length == file.length())) {
                    NeoLog.e("\u6587\u4ef6\u5df2\u5b58\u5728\uff0c\u5220\u9664\u91cd\u65b0\u4e0b\u8f7d\uff1afile " + file.getName() + " already exits!!");
                    file.delete();
                }
                mOutputStream = new ProgressReportingOutputStream(file);
                publishProgress("0", "" + length);

                int bytesCopied = copy(conn.getInputStream(), mOutputStream);
                // A short transfer is only logged; the file stays, and the MD5 check in
                // onPostExecute decides whether it is used.
                if (bytesCopied != length && length != -1) {
                    NeoLog.e("Download incomplete bytesCopied=" + bytesCopied + ", length" + length);
                }
                mOutputStream.close();
            } catch (Exception e) {
                NeoLog.e("d\u5355\u6587\u4ef6\u4e0b\u8f7d\u9519\u8bef:" + e.getLocalizedMessage());
                // onPostExecute goes on with init once, after the last file
                InitManager.getInstance().setIsHot(1);
                if (mOutputStream != null) {
                    try {
                        mOutputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // Removing the head here lets the next pass of the loop pick up the following URL, and
            // each attempt moves the dialog one step.
            urlList.remove(0);
            if (urlList.size() >= 0 && mDialog != null) {
                mDialog.incrementProgressBy(1);
            }
        }
        return null;
    }

    /**
     * 取文件名字
     *
     * @param url 路徑+名字全拼
     * @return 文件名字
     */
    public String getFileName(String url) {
        int start = url.lastIndexOf('/');
        int end = url.length();
        String values = "images/" + url.substring(start + 1, end);
        NeoLog.i("Start:" + start + "\t\tEnd:" + end + "\t\tName:" + values);
        return values;

    }

    /**
     * File stream that adds each written chunk to mProgress and publishes the total. Its writes
     * happen inside copy on the background thread, where publishProgress may be called.
     */
    private final class ProgressReportingOutputStream extends FileOutputStream {
        public ProgressReportingOutputStream(File file)
                throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount)
                throws IOException {
            super.write(buffer, byteOffset, byteCount);
            mProgress += byteCount;
            publishProgress("" + mProgress);

        }
    }
}
