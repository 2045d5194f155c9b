/*
 * Provides static helpers that sync server time, look up the client IP, build encrypted requests,
 * identify the device and app signature, gather device metrics for analytics events, request
 * translations with retries, and handle asset paths and small UI effects. The encrypted requests
 * in getMaintainTime and translationHttp share one pattern: JSON of identity fields is AES-CBC
 * encrypted with the secret and iv from NeoData, and iv+secret is RSA-encrypted with the
 * configured public key; both travel together and the reply is decrypted with the same secret and
 * iv. State is held in static fields and shared across callers: the server-time offset, the two IP
 * caches, the latest translation callback and its retry counter, onCheck's last-call record, and
 * the ping timer. getTimes feeds timestamps to the request builders and to both event loggers, and
 * getDEVICE_ID supplies their device id.
 */
package com.fenlevo.neosdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.NeoNetManager;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.base.other.AdvertisingIdClient;
import com.fenlevo.neosdk.base.sharePreferences.PreferencesUtils;
import com.fenlevo.neosdk.callback.InfoCallBack;
import com.fenlevo.neosdk.callback.LVCallback;
import com.fenlevo.neosdk.callback.TranslationCallBack;
import com.fenlevo.neosdk.config.AdData;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.loginview.NeoSignUpView;
import com.fenlevo.neosdk.module.loginview.NeoViewLogin;
import com.fenlevo.neosdk.module.server.ServersManager;
import com.fenlevo.neosdk.openadsdk.OpenAdSdk;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class NeoUtils {

    //获取当前时间
    private static Long timestamp = 0l;
    /**
     * timestamp holds the last server time in seconds, and startTime holds server seconds minus
     * SystemClock.elapsedRealtime()/1000 at that sync. Later times are startTime plus the current
     * elapsed seconds. Example: server says 1,000,000 when elapsed is 500, so startTime is
     * 999,500; at elapsed 800 the computed time is 1,000,300. A value of 0 in timestamp means no
     * sync has succeeded yet.
     */
    private static Long startTime = 0l;
    /**
     * ipData caches the raw "data" string from the IP endpoint for getClientIp, while ip caches
     * only its client_ip field for getIP; each cache is filled independently, so one being set
     * does not fill the other.
     */
    private static String ipData = null;
    private static String ip = null;

    /**
     * getTranslation overwrites both fields on every call, so if translations overlap, every
     * result and error goes to the callback of the most recent call.
     */
    static TranslationCallBack mTcallBack;
    static Activity act;

    /**
     * 获取服务器时间戳（秒），记录与SystemClock.elapsedRealtime()/1000的差值，之后用差值推算当前时间，不再请求网络
     * @param isNow 为true时直接请求服务器获取实时时间
     * @return 时间戳（秒）
     */
    public static long getTimes(boolean isNow) {
        // doPost returns the response string directly, so the caller waits for the whole request
        // whenever a sync is needed. Once a sync has succeeded and isNow is false, no request is
        // made.
        try {
            long systemTime =  SystemClock.elapsedRealtime()/1000;
            // A request is made when the caller forces one or when no server time has been stored
            // yet (timestamp still 0).
            if(isNow||timestamp==0l) {
                NeoLog.i( "getTimes old timestamp:" + startTime);
                HashMap<String, String> mapTime = new HashMap<>();
                mapTime.put("timestamp", "1");
                String timestampStr = new HttpResult().doPost(NeoUrl.getTimeUrl(), mapTime);
                NeoLog.i( "getTimes timestampStr:" + timestampStr);
                // A body that is not a plain integer makes Long.valueOf throw, and control goes to
                // the catch block with the stored values unchanged.
                timestamp = Long.valueOf(timestampStr);
                startTime = timestamp - systemTime;
                NeoLog.i( "getTimes timestamp:" + timestamp + " , startTime:" + startTime);
            }
            else{
                return startTime+systemTime;
            }
        } catch (Exception e) {
            NeoLog.e( "not Exception getTimestamp:" + e.getLocalizedMessage());
            // If no sync has ever succeeded, the device clock in seconds is returned instead. If
            // an earlier sync did succeed, control falls through to return the stored timestamp as
            // it was at that sync, not advanced by elapsed time.
            if (timestamp == 0l) {
                return System.currentTimeMillis() / 1000;
            }
        }
        return timestamp;
    }

    /**
     * 获取当前时间
     * @param isNow 为true时直接请求服务器获取实时时间
     * @param callBack 在主线程回调时间戳
     */
    public static void getTimestamp(boolean isNow, InfoCallBack callBack) {
        // Follows the same sync rules as getTimes and shares the same timestamp/startTime fields,
        // so a sync by either method serves both. The work runs on a background thread, and the
        // result is handed to the callback on the UI thread as a decimal string.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    long systemTime =  SystemClock.elapsedRealtime()/1000;
                    if(isNow||timestamp==0l) {
                        NeoLog.i( "getTimestamp old timestamp:" + String.valueOf(startTime));
                        HashMap<String, String> map = new HashMap<>();
                        map.put("timestamp", "1");
                        String timestampStr = new HttpResult().doPost(NeoUrl.getTimeUrl(), map);
                        NeoLog.i( "getTimestamp timestampStr:" + timestampStr);
                        timestamp = Long.valueOf(timestampStr);
                        startTime = timestamp - systemTime;
                        // The fields are already updated at this point, so even though the
                        // callback is only posted, it carries the freshly fetched value.
                        timeCallBack(callBack, "" + timestamp);
                        NeoLog.i( "getTimestamp timestamp:" + String.valueOf(timestamp) + " , startTime:" + String.valueOf(startTime));
                    }
                    else{
                        timeCallBack(callBack, "" + (startTime+systemTime));
                    }
                } catch (Exception e) {
                    NeoLog.e(  "not Exception getTimestamp:" + e.getLocalizedMessage());
                    if (timestamp == 0l) {
                        timeCallBack(callBack, "" + (System.currentTimeMillis()/1000));
                    } else {
                        timeCallBack(callBack, "" + String.valueOf(timestamp));
                    }
                }
            }
        });
    }

    /**
     * Posts onTimeSucces to the UI thread. callBack is used without a null check, so it must be
     * non-null.
     */
    private static void timeCallBack(InfoCallBack callBack, final String time) {
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onTimeSucces(time);
            }
        });
    }


    /**
     * Returns the cached address when one is stored. Otherwise it posts to the IP endpoint and
     * reads data.client_ip. Any failure leaves ip unset, so the method returns "" and the next
     * call tries the network again.
     */
    public static String getIP() {
        if (!TextUtils.isEmpty(ip)) {
            return ip;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("client_ip", "1");
            String Str = new HttpResult().doPost(NeoUrl.getIPUrl(), map);
            NeoLog.e("getClientIp  Str:" + Str);
            // The reply is read as {"data": ...}, and the data value is parsed a second time.
            // getString turns a nested object into its JSON text, so this works whether the server
            // sends data as a string or as an object.
            JSONObject resultJson = new JSONObject(Str);
            String retMsg = resultJson.getString("data");
            JSONObject data = new JSONObject(retMsg);
            ip = data.getString("client_ip");
        } catch (Exception e) {
            NeoLog.e("getClientIp Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return TextUtils.isEmpty(ip) ? "" : ip;
    }

    //获取ip信息
    public static void getClientIp(final InfoCallBack callBack) {

        // Runs on a background thread and always finishes by posting to the callback. It answers
        // from the cached raw data string when that is present. If the request fails, ipData stays
        // null and the callback receives null.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(ipData)) {
                    ipCallBack(callBack, ipData);
                    return;
                }
                try {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("client_ip", "1");
                    String msg = new HttpResult().doPost(NeoUrl.getIPUrl(), map);
                    JSONObject resultJson = new JSONObject(msg);
                    ipData = resultJson.getString("data");
                } catch (Exception e) {
                    NeoLog.e("getClientIp ex:" + e.getLocalizedMessage());
                }
                ipCallBack(callBack, ipData);
            }
        });

    }

    /**
     * Posts onIPSucces to the UI thread with whatever ipData held, including null.
     */
    private static void ipCallBack(final InfoCallBack callBack, final String ipData) {
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                callBack.onIPSucces(ipData);
            }
        });
    }

    /**
     * Receives maintain_time and status parsed from the decrypted reply. getMaintainTime calls it
     * only when the server code is 0.
     */
    public interface GameInfoCallBack {
        public void Success(long maintainTime, int status);
    }

    /**
     * Builds the encrypted envelope on a background thread. The JSON holds identity fields, the
     * signing hashes, the device id and a timestamp, and it is AES-encrypted with secret and iv.
     * iv+secret is RSA-encrypted with the public key. Both go to HttpResult.post together with a
     * plain copy of the identity fields. The reply's data field is decrypted with the same secret
     * and iv. Every failure path only logs, so callBack gets nothing unless the request and
     * decryption succeed with code 0.
     */
    public static void getMaintainTime(final Activity act, final GameInfoCallBack callBack) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the cached time offset when one exists. Otherwise this call blocks on a
                    // time request first.
                    long currentTimestamp = getTimes(false);
                    NeoLog.i("goto getMaintainTime :");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("sdkVersion", NeoData.getInstance().getSdkVersion());
                    map.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                    map.put("opId", NeoData.getInstance().getOpId());
                    map.put("gameId", NeoData.getInstance().getGameId());
                    map.put("hashValue", getKeyHash(act));
                    map.put("md5Value", getSignMD5(act));
                    map.put("deviceId", getDEVICE_ID(act));
                    map.put("timestamp", currentTimestamp);
                    String json = getJson(map);
                    // encrypt requires the UTF-8 key to be exactly 16 bytes, so stray line breaks
                    // in the configured secret or iv would change the length and make the
                    // encryption throw. They are removed for that reason.
                    final String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    final String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    // encryptToBase64 uses Base64.DEFAULT, which breaks lines every 76 characters
                    // and ends with a newline. Removing them sends the ciphertext as a single
                    // line.
                    String data = getData(json, secret, iv).replaceAll("\r\n|\r|\n", "");
                    // iv comes first and secret second in the RSA plaintext. With 16-byte values
                    // that is 32 bytes, well under the PKCS#1 limit of key bytes minus 11 (245
                    // bytes for a 2048-bit key).
                    String strData2 = iv + secret;
                    String DATA = getRSA(strData2, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");
                    // Only these identity fields go in plain form. hashValue, md5Value and
                    // timestamp travel only inside the encrypted data.
                    HashMap<String, Object> maps = new HashMap<>();
                    maps.put("sdkVersion", NeoData.getInstance().getSdkVersion());//  当前版本号
                    maps.put("sdkResourceVersion", NeoData.getInstance().getSdkResourceVersion());
                    maps.put("opId", NeoData.getInstance().getOpId());
                    maps.put("gameId", NeoData.getInstance().getGameId());
                    maps.put("deviceId", getDEVICE_ID(act));
                    new HttpResult().post(NeoUrl.gameInfo(), maps, data, DATA, new LVCallback() {
                        @Override
                        public boolean call(Object... objects) {
                            // objects[0] equal to "1" is treated as success, with objects[1] as
                            // the response body. Any other value logs objects[1] and returns.
                            if (Integer.valueOf(objects[0].toString()) == 1) {
                                try {
                                    JSONObject resultJson = new JSONObject(objects[1].toString());
                                    final int code = resultJson.getInt("code");
                                    String responseData = resultJson.getString("data");
                                    String msg = resultJson.getString("msg");
                                    // The data field is decrypted before code is checked. A
                                    // non-zero code whose data cannot be decrypted therefore ends
                                    // in the catch block and logs a JSON error instead of the
                                    // server's code and msg.
                                    String json = decryptFromBase64(responseData, secret, iv).replaceAll("\r\n|\r|\n", "");
                                    if (code==0) {  //成功
                                        JSONObject data = new JSONObject(json);
                                        long endtime = data.getLong("maintain_time");
                                        int status = data.getInt("status");
                                        callBack.Success(endtime, status);
                                    } else {
                                        NeoLog.i("HttpResult error  code：" + code + " msg:" + msg);
                                    }
                                } catch (Exception e) {
                                    NeoLog.e("JSONObject  error：" + e.getLocalizedMessage());
                                }
                            } else {
                                // 请求失败
                                NeoLog.i("HttpResult error ：" + objects[1].toString());
                            }
                            return false;
                        }
                    });
                } catch (Exception e) {
                    NeoLog.e("HttpResult  error：" + e.getLocalizedMessage());
                }
            }
        });
    }


    // 判断方法二次调用的时间是否小于时间差,1000毫秒
    private static long firstTime = 0l;
    private static String fun = "";

    /**
     * 判断方法二次调用的时间是否小于时间差,1000毫秒，
     *
     * @param funName       方法名字
     * @param activity      显示吐司的界面
     * @param isShow        是否显示吐司
     */
    public static boolean onCheck(String funName, Activity activity, boolean isShow) {
        // Returns true only when the same funName is checked again within 1000 ms of the previous
        // onCheck call, whatever name that call used. Every call resets firstTime, so the window
        // slides with each call. Trace: A at t=0 gives false; A at t=600 gives true and may toast.
        // B at t=900 gives false and keeps fun as A. A at t=1200 is 300 ms after B, so it gives
        // true.
        boolean isTrue = false;
        long secondTime = System.currentTimeMillis();
        NeoLog.i(" onCheck::" + funName);
        if (firstTime == 0l) {
            firstTime = secondTime;
            fun = funName;
            return false;
        }
        // A gap of exactly 1000 ms still counts as too soon because the test is strictly greater
        // than.
        if (firstTime != 0l && secondTime - firstTime > 1000l) {
            firstTime = secondTime;
            fun = funName;
            return false;
        } else {
            if (fun.equals(funName)) {
                firstTime = secondTime;
                isTrue = true;
            } else {
                // A different name inside the window resets the timer but leaves fun unchanged, so
                // a repeat of the earlier name is still compared against it.
                firstTime = secondTime;
                return false;
            }
        }
        firstTime = secondTime;
        NeoLog.e( " onCheck: Do not click more than 1 seconds!:" + fun);
        // The toast text comes from the language map. If the key is missing, the text reads "null"
        // because of the string concatenation.
        if (isShow)
            ToastHelper.toast(activity, "" + NeoLanguageData.getInstance().getMap().get("Neo_onCheck_onesecond"));
        return isTrue;
    }


    //获取code目录下文件路径，不存在时使用assets下路径
    public static String getPath(String file) {
        // Prefers a copy under SD_CARD_PATH + "fenlevo/code/". If the directory is missing, it is
        // created and the asset URL is returned right away, because no copy can exist yet. The
        // result of mkdirs is not checked.
        NeoLog.i("文件名字:" + file);
        String path = NeoManager.SD_CARD_PATH + "fenlevo/code/";
        String assetsPath = "file:///android_asset/fenlevo/code/" + file;
        File targetFile = new File(path, file);
        File targetDir = new File(path);
        if(!targetDir.exists()){//判断文件夹是否存在，存在返回assets下路径，不存在创建
            NeoLog.i("文件夹不存在，现在创建");
            targetDir.mkdirs();
            return assetsPath;
        }
        if(targetFile.exists()){//判断文件是否存在
            NeoLog.i("文件已存在 不使用assets下目录");
            return targetFile.getPath();
        }else{
            NeoLog.i("文件不存在 使用assets下目录");
            return assetsPath;
        }
    }



    //获取指定目录下文件路径，不存在时使用assets下路径
    public static String getFilePath(String path,String file) {
        NeoLog.i("文件名字:" + file +" , 路径:"+path);
        String rootPath = NeoManager.SD_CARD_PATH+"fenlevo/"+path+"/";
        String assetsPath = "assets://fenlevo/"+path+"/" + file;

        // With an empty path, the names built above would contain "fenlevo//". Both names are
        // rebuilt directly under fenlevo/ instead.
        if(TextUtils.isEmpty(path)){
            NeoLog.i("file 为空，重新赋值");
            rootPath = NeoManager.SD_CARD_PATH+"fenlevo/";
            assetsPath = "assets://fenlevo/" + file;
        }
        File targetFile = new File(rootPath, file);
        File targetDir = new File(rootPath);
        if(!targetDir.exists()){//判断文件夹是否存在，存在返回assets下路径，不存在创建
            NeoLog.i("文件夹不存在，现在创建");
            targetDir.mkdirs();
            return assetsPath;
        }
        if(targetFile.exists()){//判断文件是否存在
            NeoLog.i("文件已存在 不使用assets下目录"+file);
            return targetFile.getPath();
        }
        else{
            return assetsPath;
        }
    }

    /**
     * filename is resolved relative to SD_CARD_PATH + "fenlevo/" and may include subdirectories.
     * Only existence is tested, so a directory with that name also counts.
     */
    public static boolean checkFile(String filename){
        String path = NeoManager.SD_CARD_PATH + "fenlevo/";
        File targetFile = new File(path, filename);
        if(targetFile.exists()){//判断文件是否存在
            NeoLog.i("文件已存在");
            return true;
        }
        return false;
    }

    /**
     * Checks that path/filename exists, whether it is a file or a directory.
     */
    public static boolean checkFileForPath(String path,String filename){
        File targetFile = new File(path, filename);
        if(targetFile.exists()){//判断文件是否存在
            NeoLog.i("文件已存在");
            return true;
        }
        return false;
    }

    //判断assets下NeoPlatform文件是否存在
    public static boolean checkPlatform(Context context) {
        // Lists the asset path "NeoPlatform" and returns true only when that listing is non-empty
        // and its first entry is also named NeoPlatform, meaning NeoPlatform/NeoPlatform. Only the
        // first listed entry is compared. An empty listing, a missing asset or a listing error all
        // give false.
        AssetManager assetManager = context.getAssets();
        //判断本地是否存在该文件
        try {
            String[] files = assetManager.list("NeoPlatform");
            if (files.length > 0) {
                if (files[0].equals("NeoPlatform".trim())) {
                    NeoLog.i( "NeoPlatform文件存在！！！！");
                    return true;
                }
                NeoLog.i( "NeoPlatform不存在啦！！！！");
                return false;
            }
        } catch (Exception e) {
            NeoLog.w("Exception:" + e.getLocalizedMessage());
        }
        NeoLog.i( "不存在文件！");
        return false;
    }

    /**
     * Concatenates the lines with their line breaks removed, using the platform default charset.
     * The reader is closed by try-with-resources. A missing asset or a read error returns "".
     */
    public static String getAssetString(Context context, String jsonFile) {
        AssetManager am = context.getAssets();
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(am.open(jsonFile)))) {
            StringBuilder sb = new StringBuilder();
            String next = "";
            while ((next = br.readLine()) != null) {
                sb.append(next);
            }
            return sb.toString();
        } catch (Exception e) {
            NeoLog.e("getAssetString Exception:" + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Reads the file the same way as getAssetString, dropping line breaks, and returns "" on any
     * error.
     */
    public static String getFileString(File file) {
        try {
            StringBuilder result = new StringBuilder();
            InputStream is = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            is.close();
            return result.toString();
        } catch (Exception e) {
            NeoLog.e("getAssetString Exception:" + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * 检测google环境是否正常
     */
    public static boolean checkGoogle(Activity act) {
        // Throwable is caught so that errors as well as exceptions give false, for example when
        // the Play services classes are not available at runtime. Any result code other than
        // SUCCESS also gives false, including codes that only ask for an update.
        int code;
        try {
            code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(act);
        } catch (Throwable throwable) {
            NeoLog.e("Google environment check error：" + throwable.getLocalizedMessage());
            return false;
        }
        if (code == ConnectionResult.SUCCESS) {
            NeoLog.i("There is a Google environment, you can log in");// Google 环境正常
            return true;
        }
        return false;
    }

    //公钥加密
    public static String getRSA(String str, String publicKey) throws Exception {
        // publicKey must be Base64 of an X.509 SubjectPublicKeyInfo. PKCS#1 v1.5 padding limits
        // the plaintext to the key size in bytes minus 11, and longer input makes doFinal throw.
        // The output uses NO_WRAP, so it contains no line breaks.
        NeoLog.i("publicKey: " + publicKey);
        String outStr = "";
        byte[] decoded = Base64.decode(publicKey, Base64.NO_WRAP);
        NeoLog.i("decoded.length:" + decoded.length);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(decoded));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        byte[] particularMStr = cipher.doFinal(str.getBytes("UTF-8"));
        outStr = Base64.encodeToString(particularMStr, Base64.NO_WRAP);
        return outStr;
    }

    //私钥解密Base64字符串
    public static String decrypt(String str, String privateKey) throws Exception{
        //64位解码加密后的字符串
        byte[] inputByte = Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT);
        //base64编码的私钥
        byte[] decoded = Base64.decode(privateKey, Base64.DEFAULT);
        // privateKey must be Base64 of a PKCS#8 key. The bare "RSA" transformation leaves the
        // padding to the provider default, unlike getRSA, which names PKCS1Padding. The plaintext
        // is decoded with the platform default charset.
        NeoLog.i("privateKey decoded.length:" + decoded.length);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPrivateKey priKey = (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(decoded));
        //RSA解密
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        return new String(cipher.doFinal(inputByte));
    }

    //加密数据
    public static String getData(String toEncrypt,String key,String iv) {

        // Delegates straight to getAES, so the key and iv rules of encrypt apply here too.
        return getAES(toEncrypt, key, iv);
    }

    //加密
    public static String getAES(String str, String key,String iv) {
        // Logs the plaintext, then returns single-line Base64 with the 76-character line breaks of
        // Base64.DEFAULT removed.
        NeoLog.i("data:" + str);
        String str1 = encryptToBase64(str, key,iv).replaceAll("\r\n|\r|\n","");
        NeoLog.i("str1:" + str1);
        return str1;
    }

    //获取HashKey
    public static String getKeyHash(Context context) {
        // Hashes the first signing certificate with "SHA", the SHA-1 alias. The 20-byte digest
        // becomes 28 Base64 characters, and trim removes the newline that Base64.DEFAULT appends.
        // Returns null when there are no signatures or any step throws.
        try {
            @SuppressLint("PackageManagerGetSignatures") PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String bb = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("KeyHash:", bb);
                return bb.trim();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取MD5Value
    public static String getSignMD5(Context context) {
        // Returns the MD5 of the first signing certificate as 32 lowercase hex characters. An
        // empty signature array throws inside the try, so that case also returns null.
        try {
            @SuppressLint("PackageManagerGetSignatures") PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(
                            context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            //Signature 对象就是相当于我们的签名证书。
            Signature signature = packageInfo.signatures[0];
            //计算签名数据的MD5
            return getSignValidString(signature.toByteArray());
        } catch (Exception e) {
            NeoLog.e("获取异常__" + e);
        }
        return null;
    }

    private static String getSignValidString(byte[] bytes)
            throws NoSuchAlgorithmException {
        // Digests the whole certificate encoding at once and hex-encodes the 16-byte result.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(bytes);
        return toHexString(digest.digest());
    }

    private static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Each byte is masked to 0–255 before conversion, so negative bytes do not produce a minus
        // sign. Single digits get a leading zero: 0x0A gives "0a" and -1 gives "ff". The loop
        // leaves through the return, and an empty array returns "".
        StringBuilder builder = new StringBuilder(2 * bytes.length);
        for (int i = 0; ; i++) {
            if (i >= bytes.length) {
                return builder.toString();
            }
            String str = Integer.toString(0xFF & bytes[i], 16);
            if (str.length() == 1) {
                str = "0" + str;
            }
            builder.append(str);
        }
    }

    /**
     * AES加密
     */
    public static byte[] encrypt(byte[] input,byte[] key,String iv) {
        // The 16-byte check means only AES-128 keys are accepted. CBC also needs a 16-byte iv,
        // taken from iv.getBytes() in the default charset. The "BC" provider must be present.
        // PKCS7 padding always adds 1–16 bytes, so 20 bytes of input give 32 bytes and 16 bytes
        // give 32. Every failure is rethrown as a RuntimeException.
        if(key.length!= 16){
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {

            byte[] enCodeFormat = new SecretKeySpec(key, "AES").getEncoded();
            SecretKeySpec seckey = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, seckey, new IvParameterSpec(iv.getBytes()));
            byte[] result = cipher.doFinal(input);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("encrypt fail!", e);
        }
    }


    /**
     * AES解密
     */
    public static byte[] decrypt(byte[] input,byte[] key,String iv) {
        // Mirrors encrypt. A wrong key or iv, or altered ciphertext, usually fails the padding
        // check and surfaces as a RuntimeException wrapping the cause.
        if(key.length!= 16){
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {

            byte[] enCodeFormat = new SecretKeySpec(key, "AES").getEncoded();
            SecretKeySpec seckey = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, seckey, new IvParameterSpec(iv.getBytes()));
            byte[] result = cipher.doFinal(input);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("decrypt fail!", e);
        }
    }

    /**
     * AES加密为base 64 code
     * @param input 需要加密的内容
     * @param key  加密密码
     */
    public static String encryptToBase64(String input, String key,String iv) {
        // The key is turned into UTF-8 bytes, so a 16-character ASCII key passes the length check,
        // while non-ASCII characters add bytes and make encrypt throw. The Base64.DEFAULT output
        // contains line breaks, which callers strip.
        try {
            byte[] bytes = encrypt(input.getBytes("UTF-8"), key.getBytes("UTF-8"), iv);
            return new String(Base64.encode(bytes, Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encrypt fail!", e);
        }
    }

    /**
     * 将base 64 code AES解密
     * @param input 需要解密的内容
     * @param key 解密密码
     */
    public static String decryptFromBase64(String input, String key,String iv){
        // Base64.DEFAULT decoding accepts line breaks, so wrapped input decodes as is. The
        // plaintext is read as UTF-8.
        try {
            byte[] bytes = decrypt(Base64.decode(input.getBytes(), Base64.DEFAULT), key.getBytes("UTF-8"), iv);
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("decrypt fail!", e);
        }
    }

    public static String getJson(Map<String, Object> paraMap) {
        // The loop sits inside one try, so if put rejects a value (for example a NaN double), the
        // remaining entries are skipped and a partial JSON is returned. Key order follows the
        // map's iteration order.
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : paraMap.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
                NeoLog.i("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        return json;
    }

    public static String decryptByPublicKey(String encryptedData, String publicKey) throws Exception {
        // Decrypts data signed with the private key, in fixed 128-byte blocks that match a
        // 1024-bit key, and joins the plaintexts. Example: 300 bytes are read as blocks at offsets
        // 0, 128 and 256, the last one 44 bytes long. The text is read as UTF-8.
        byte[] data = Base64.decode(encryptedData, Base64.DEFAULT);
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey keyPublic = kf.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance(kf.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, keyPublic);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > 128) {
                cache = cipher.doFinal(data, offSet, 128);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * 128;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        return new String(decryptedData, "UTF-8");
    }

    //自定义密码验证
    public static boolean checkPasswordlength(String password) {
        // Returns true when the password fails the check, meaning it is shorter than 8 characters.
        // A null password throws.
        NeoLog.i("checkPasswordlength");
        if(password.length()<8){
            NeoLog.i("checkPasswordlength false");
            return true;
        }
        return false;
    }


    public static boolean checkPasswordditto(String password) {
        NeoLog.i("checkPasswordditto");
        // The back-reference needs a character followed by three more copies of it. "ab0000cd" and
        // "aaaa" match, while "aaa1aaa" does not.
        Pattern p = Pattern.compile("(.)\\1{3}");
        if(p.matcher(password).find()){// "0000";
            NeoLog.i("checkPasswordditto matches false");
            return true;
        }
        return false;
    }

    /**
     * Returns true when the password is rejected. The checks run in order: length, then a run of
     * four identical characters, then composition. The regex requires at least 8 characters and
     * two of these classes: lowercase, uppercase, digit, other. Example: "abcdefgh" has one class
     * and is rejected, while "abcdefg1" passes. find() lets the lookaheads match from any
     * position.
     */
    public static boolean checkPassword(String password) {
        if(checkPasswordlength(password)){
            return true;
        }
        if(checkPasswordditto(password)){
            return true;
        }
        //密码规则：8位以上，包含数字、小写字母、大写字母、特殊字符中的2种及以上
        String passwordRule = "((?=.*?[a-z])(?=.*?[0-9])|(?=.*?[a-z])(?=.*?[A-Z])|(?=.*?[a-z])(?=.*?[^a-zA-Z0-9])|(?=.*?[A-Z])(?=.*?[0-9])|(?=.*?[A-Z])(?=.*?[^ a-zA-Z0-9])|(?=.*?[0-9])(?=.*?[^a-zA-Z0-9])).{8,}$";
        Pattern p = Pattern.compile(passwordRule);
        if(p.matcher(password).find()){
            NeoLog.i("checkPassword matches");
        }else{
            return true;
        }
        return false;
    }

    /**
     * "0" marks an id that has not been loaded in this process yet.
     */
    private static String advertisingId = "0";
    /**
     * Resolution order: the in-memory value, then the value stored under Constants.LOGIN_GUEST,
     * then a fresh advertising id, which is then stored. Any Throwable, including a null AdInfo,
     * goes to the fallback: the stored value if present, otherwise a new random UUID that is also
     * stored. Because the stored value is read first, an id saved once keeps being returned on
     * later launches.
     */
    public static String getDEVICE_ID(Context mContext) {
        try {
            if (advertisingId.equals("0")||TextUtils.isEmpty(advertisingId)) {
                try{
                    if(!TextUtils.isEmpty(PreferencesUtils.readFromPreferences(mContext, Constants.LOGIN_GUEST, Constants.LOGIN_GUEST)))
                    {
                        advertisingId = PreferencesUtils.readFromPreferences(mContext,Constants.LOGIN_GUEST, Constants.LOGIN_GUEST);
                        return advertisingId;
                    }else{
                        NeoLog.e("读取获取广告结束！");
                    }
                }catch (Exception e){
                    NeoLog.e("读取获取广告报错 Exception！");
                }
                AdvertisingIdClient.AdInfo mAdInfo = null;
                mAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                advertisingId = mAdInfo.getId();
                NeoLog.i("AdvertisingIdClient advertisingId:" + advertisingId);
                PreferencesUtils.savePreferences(mContext, Constants.LOGIN_GUEST, Constants.LOGIN_GUEST, advertisingId);
                NeoLog.i("optOutEnabled:" + mAdInfo.isLimitAdTrackingEnabled());
            }
        } catch (Throwable e) {
            NeoLog.e("获取广告id报错，使用自定义guest账号！"+e.getLocalizedMessage());
            if(!TextUtils.isEmpty(PreferencesUtils.readFromPreferences(mContext, Constants.LOGIN_GUEST, Constants.LOGIN_GUEST)))
            {
                advertisingId = PreferencesUtils.readFromPreferences(mContext,Constants.LOGIN_GUEST, Constants.LOGIN_GUEST);
            }
            else{
                advertisingId = UUID.randomUUID().toString();
                PreferencesUtils.savePreferences(mContext, Constants.LOGIN_GUEST, Constants.LOGIN_GUEST, advertisingId);
            }
            NeoLog.i("randomUUID advertisingId:" + advertisingId);
        }
        return advertisingId;
    }

    /**
     * Prefixes "Android " to the release string. getAndroidOS returns the bare string.
     */
    public static String getOS() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    public static String getAndroidOS() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Registering a null receiver only returns the current sticky battery intent, so nothing stays
     * registered. The percentage uses integer math: level 45 and scale 50 give 90. If both extras
     * are missing, -1*100/-1 gives 100.
     */
    public static int getBatteryPct(Activity act) {
        Intent batteryIntent = act.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        int pct = level * 100 / scale;

        return pct;
    }

    /**
     * Puts the value on the clipboard as plain text under the label "Label", replacing the current
     * primary clip.
     */
    public static void copyString(Activity act, String value) {
        ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData mClip = ClipData.newPlainText("Label", value);
        clip.setPrimaryClip(mClip);
    }

    public static boolean openFB(Activity act, String url) {
        String urls = url;
        NeoLog.d("openFB url:" + url);

        Uri uri = Uri.parse(urls);
        try {
            ApplicationInfo applicationInfo = act.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            // 先判断是否装有Facebook客户端
            if (applicationInfo.enabled) {
                NeoLog.d("applicationInfo is enabled!");
                uri = Uri.parse("fb://facewebmodal/f?href=" + urls);
            }
        } catch (PackageManager.NameNotFoundException e) {
            NeoLog.d("applicationInfo is not enabled!");
            NeoLog.i(e.getLocalizedMessage());
        }

        // 创建Intent，设置Action为Intent.ACTION_VIEW
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 指定Uri
        if (intent.resolveActivity(act.getPackageManager()) != null) {
            // 启动Activity
            act.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Opens the app's store page through openMarket.
     */
    public static void userRating(Activity act) {
        openMarket(act);
    }

    public static void openMarket(Activity act) {

        String url = "market://details?id=" + act.getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(act.getPackageManager()) != null) {
            try {
                intent.setPackage("com.android.vending");
                act.startActivity(intent);

            } catch (Exception e) {
                intent.setPackage(null);
                act.startActivity(intent);
                e.printStackTrace();
            }
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + act.getPackageName()));

            if (intent.resolveActivity(act.getPackageManager()) != null) {
                act.startActivity(intent);
            } else {
                ToastHelper.toast(act, "You did not install the application market");
            }
        }


    }

    /**
     * 翻译
     *
     * @param text     需要翻译的内容
     * @param to       翻译的目标语言
     *                 SDKData.setSnapMap();  目标语言保存
     * @param tCallBack 翻译结果回调
     */
    public static void getTranslation(final Activity act, String text, String to, TranslationCallBack tCallBack) {
        // Works only when init data has is_translator_open equal to "1". A missing key throws
        // JSONException, and that is reported as -1 too. The text is URL-safe Base64 of its
        // default-charset bytes. trim removes only the trailing newline, so text longer than 57
        // bytes (76 encoded characters) keeps internal line breaks. The text and target are also
        // stored in SDKData's snap map.
        mTcallBack = tCallBack;
        NeoUtils.act = act;
        try {
            if (NeoManager.getInstance().getInitData().getString("is_translator_open").equals("1")) {
                //翻译
                SDKData.getInstance().setSnapMap("text", Base64.encodeToString(text.getBytes(), Base64.URL_SAFE).trim());
                SDKData.getInstance().setSnapMap("to", to);
                String base64Str = Base64.encodeToString(text.getBytes(), Base64.URL_SAFE).trim();
                translationHttp(base64Str, to);
            } else {
                NeoLog.e("Configuration information is wrong! ########");
                // 信息配置错误！
                tCallBack.onError(-1, "Configuration information is wrong!");
            }
        } catch (Exception e) {
            NeoLog.e("Exception:" + e.getLocalizedMessage());
            tCallBack.onError(-1, "Configuration information is wrong!");
        }
    }

    /**
     * Retry counter shared by every translation. Failures at counts 0 through 3 retry, and the
     * next failure resets it and reports, so a request gets one attempt plus four retries. A
     * server reply with a non-zero code neither retries nor resets the counter.
     */
    private static int reCheck = 0;

    private static void reTranslationHttp(final String base64Str, final String to, int code, String msg) {
        NeoLog.i("reTranslationHttp########");
        if (reCheck <= 3) {
            // 重试
            reCheck++;
            translationHttp(base64Str, to);
        } else {
            reCheck = 0;
            translationFail(code, msg);
        }
    }

    /**
     * Uses the same encrypted envelope as getMaintainTime but calls dataPost, which returns the
     * reply directly on the background thread. translationSuccess and translationFail are
     * therefore called on that thread, not on the UI thread.
     */
    private static void translationHttp(final String base64Str, final String to) {
        NeoLog.i("android translationHttp########");
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    long timestamp = NeoUtils.getTimes(false);
                    // getTimes falls back to the device clock, so this branch is reached only when
                    // 0 itself comes back.
                    if (timestamp == 0l) {
                        reTranslationHttp(base64Str, to, NeoResultCode.TIME_ERROR, "translationHttp timeStamp error:getTimestamp is null");
                        return;
                    }
                    HashMap<String, Object> map = new HashMap<>();
                    // opId and gameId are parsed as integers here. A non-numeric value throws
                    // NumberFormatException, which goes through the generic retry path and fails
                    // the same way until retries run out.
                    map.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    map.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    map.put("hashValue", NeoUtils.getKeyHash(NeoManager.getInstance().getContext()));
                    map.put("md5Value", NeoUtils.getSignMD5(NeoManager.getInstance().getContext()));
                    map.put("timestamp", timestamp);

                    String json = NeoUtils.getJson(map);
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");

                    String data = NeoUtils.getData(json, secret, iv).replaceAll("\r\n|\r|\n", "");

                    String strData2 = iv + secret;
                    String DATA = NeoUtils.getRSA(strData2, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");
                    HashMap<String, Object> mapm = new HashMap<>();
                    mapm.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    mapm.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    mapm.put("timestamp", timestamp);
                    mapm.put("text", base64Str);
                    mapm.put("to", to);
                    String result = new HttpResult().dataPost(NeoUrl.translator(), mapm, data, DATA);
                    NeoLog.i("translationHttp result:" + result);

                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    String responseData = resultJson.getString("data");
                    // The data field is decrypted before the code is checked. A reply whose data
                    // cannot be decrypted therefore takes the generic exception path and is
                    // retried.
                    final String json1 = NeoUtils.decryptFromBase64(responseData, secret, iv).replaceAll("\r\n|\r|\n", "");
                    if (code==0) {
                        reCheck = 0;
                        NeoUtils.translationSuccess(json1);
                    } else {

                        NeoUtils.translationFail(code, msg);
                    }

                } catch (SocketTimeoutException e) {

                    NeoLog.e("translationHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    reTranslationHttp(base64Str, to, NeoResultCode.TIME_OUT, "translationHttp SocketTimeoutException:" + e.getMessage());

                } catch (Exception e) {
                    NeoLog.e("translationHttp Exception:" + e.getLocalizedMessage());
                    reTranslationHttp(base64Str, to, NeoResultCode.TRANSLATION_FAILED, "translationHttp Exception:" + e.getMessage());
                }
            }
        });
    }


    /**
     * mTcallBack must already have been set by getTranslation, or this call throws.
     */
    public static void translationSuccess(String json) {
        mTcallBack.onSuccess(json);
    }

    public static void translationFail(int code, String message) {
        mTcallBack.onError(code, message);
    }

    /**
     * Keys are turned into strings with o + "", so a null key becomes "null". A value that
     * JSONObject rejects stops the loop and leaves a partial object.
     */
    public static JSONObject mapToJSON(Map map) {
        JSONObject oj = new JSONObject();
        try {
            for (Object o : map.keySet()) {
                oj.put(o + "", map.get(o));
            }
        } catch (Exception e) {
            NeoLog.e("mapToJSON Exception:" + e.getLocalizedMessage());
        }
        return oj;
    }

    /**
     * Returns null for a directory or a missing file. The file is read in 1 KB chunks. BigInteger
     * with signum 1 keeps the digest non-negative, and %032x pads leading zeros, so the result
     * always has 32 hex characters.
     */
    public static String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        digest = MessageDigest.getInstance("MD5");
        in = new FileInputStream(file);
        while ((len = in.read(buffer, 0, 1024)) != -1) {
            digest.update(buffer, 0, len);
        }
        in.close();
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * Returns null when the key is absent, when the app has no meta-data bundle (the
     * NullPointerException is caught), or when the value is not a string, since Bundle.getString
     * gives null for other types.
     */
    public static String getStringFromMetaData(Context context, String key) {
        String data = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData.getString(key);
        } catch (Exception e) {
            Log.e("getStringFromMetaData", "参数设置错误, 请检查！");
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Produces {"code":...,"errormsg":...}. With org.json, putting a null msg removes the key, so
     * errormsg is then left out.
     */
    public static String getErrorMsg(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("errormsg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Wraps the two values under the keys DATA and SIGN. A null value leaves its key out.
     */
    public static String getPostData(String p1, String p2) {
        JSONObject json = new JSONObject();
        try {
            json.put("DATA", p1);
            json.put("SIGN", p2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * Every value is read with getString, so numbers and nested objects become their text form.
     * Invalid JSON returns null, unlike getJsonToMap, which returns a partial or empty map.
     */
    public static Map StringToMap(String retMsg) {
        try {
            Map<String, String> retMap = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject(retMsg);
            Iterator<String> it = jsonObject.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                String value = jsonObject.getString(key);
                retMap.put(key, value);
            }
            return retMap;
        } catch (Exception e) {
            NeoLog.e("StringToMap Exception:" + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * For each position a class is picked with odds of 1 in 3, then a member of it, so each digit
     * appears with probability 1/30 and each letter 1/78. Both generators are java.util.Random. A
     * length of zero or less returns "". The result is written to the log.
     */
    public static String createRandomCharData(int length) {
        // 定义一个字符缓冲区
        StringBuilder sb = new StringBuilder();

        Random rand = new Random();//rand选类型，randdata生成字符
        Random randdata = new Random();
        int data = 0;
        for (int i = 0; i < length; i++) {

            int type = rand.nextInt(3);
            switch (type) {
                case 0:
                    // 随机数字0-9
                    data = randdata.nextInt(10);
                    sb.append(data);
                    break;
                case 1:
                    // A-Z
                    data = randdata.nextInt(26) + 65;
                    sb.append((char) data);
                    break;
                case 2:
                    // a-z
                    data = randdata.nextInt(26) + 97;
                    sb.append((char) data);
                    break;
            }
        }
        String randomStr = sb.toString();
        NeoLog.i("随机数:" + randomStr);
        return randomStr;
    }

    /**
     * Builds a filled rectangle with one radius for all four corners. If any setter throws, a
     * default GradientDrawable is returned instead.
     */
    public static GradientDrawable createRectangleDrawable(int fillColor, int strokeColor, int strokeWidth, float cornerRadius)
    {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);//形状
            drawable.setColor(fillColor);//内容物
            drawable.setStroke(strokeWidth, strokeColor);//边框
            drawable.setCornerRadius(cornerRadius);//圆滑度。该cornerRadius作用于4个角
            return drawable;
        }
        catch (Exception e)
        {
            return new GradientDrawable();
        }
    }

    /**
     * matches() tests the whole string against the platform email pattern. A null argument throws.
     */
    public static boolean isEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Sends the event with an empty email, which logOnClick then leaves out.
     */
    public static void logOnClick(String trigger, int result) {
        logOnClick(trigger, result, "");
    }

    /**
     * Collects game, device, account, hardware and locale fields into one JSON and sends it
     * through OpenAdSdk.adEvent as the "dc_sdk_log" event, with the routing flags set below.
     * Building the map may block: getTimes can hit the network before the first sync, and
     * getDEVICE_ID can query the advertising id. event_date uses the device's local time.
     */
    public static void logOnClick(String trigger, int result, String email) {
        NeoLog.i("logOnClick" + trigger);
        HashMap<String, Object> map = new HashMap();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String timeStr = df.format(new Date());
        //游戏id
        map.put("game_id", NeoData.getInstance().getGameId());
        //日期
        map.put("event_date", timeStr.trim());
        //时间戳
        map.put("event_time", getTimes(false));
        //平台
        map.put("platform", "android");
        //渠道
        map.put("channel", NeoData.getInstance().getOpId());
        //唯一设备标识
        map.put("device_id", getDEVICE_ID(NeoManager.getInstance().getContext()));
        //设备型号
        map.put("device_model", getDeviceName());
        //系统版本
        map.put("device_os_version", getOS());
        //设备品牌
        map.put("device_brand", getDeviceBrand());
        // One try covers account, server and role. If user info has no "account", the
        // JSONException skips the server and role fields as well.
        try {
            //账号
            map.put("account", NeoManager.getInstance().getUserInfo().getString("account"));
            String serverStr = NeoManager.getInstance().getGameData().getServerId();
            if(!TextUtils.isEmpty(serverStr)){
                //选中服务器ID
                map.put("server", serverStr);
            }
            //游戏角色ID
            String roleStr = NeoManager.getInstance().getGameData().getRoleId();
            if(!TextUtils.isEmpty(roleStr)){
                map.put("role_id", roleStr);
            }
        } catch (Exception e) {
            NeoLog.w( "logOnClick account server role_id Exception:" + e.getLocalizedMessage());
        }
        //联网类型
        map.put("network", NeoData.getInstance().getNetworkData());
        //cpu核心数
        map.put("cpu_num", NeoUtils.getCpuNum());
        //硬件名称
        map.put("cpu_hardware", android.os.Build.HARDWARE);
        //CPU最大频率
        map.put("cpu_ghz", NeoUtils.getCpughz());
        //CPU架构
        map.put("cpu_abi", android.os.Build.CPU_ABI);
        //groupId
        map.put("group_id", ServersManager.getInstance().groupId);
        //屏幕高度
        map.put("screen_h", getHeight());
        //物理内存
        map.put("memory", NeoUtils.getRam());
        //显卡信息
        map.put("gpu", "" + NeoRenderer.getInstance().getRenderer());
        //总存储容量
        map.put("storage_total", NeoUtils.getRom());
        //剩余存储容量
        map.put("storage_remain", NeoUtils.getAvailableInternalMemorySize());
        //网络详情
        map.put("network_details", "");
        //屏幕宽度
        map.put("screen_w", NeoUtils.getWidth());
        // Version name, app language and system language are each added only when non-empty. An
        // exception skips whatever is left in this block.
        try {
            String client_version = NeoManager.getInstance().getContext().getPackageManager().
                    getPackageInfo(NeoManager.getInstance().getContext().getPackageName(), 0)
                    .versionName;
            if (!TextUtils.isEmpty(client_version))
                map.put("client_version", client_version);
            //语言
            String language = NEOChangeLanguage.getLanguage(NeoManager.getInstance().getContext());
            if (!TextUtils.isEmpty(language))
                map.put("language", language);
            //系统语言
            String language_device = NEOChangeLanguage.getSystemLanguage();
            if (!TextUtils.isEmpty(language_device))
                map.put("language_device", language_device);
        } catch (Exception e) {
            NeoLog.w( " logOnClick client_version Exception:" + e.getLocalizedMessage());
        }

        map.put("neo_reserved_trigger", trigger);
        map.put("result", result);

        // The email key is added only when the caller passed a non-empty value.
        if (!TextUtils.isEmpty(email))
            map.put("email", email);

        String json = NeoUtils.mapToJSON(map).toString();

        //格式："false"
        HashMap<String, String> mapValue = new HashMap<>();
        mapValue.put("data", json);
        // The payload is sent under "data", together with the dc_sdk_log value from AdData.
        mapValue.put("dc_sdk_log", AdData.getInstance().getDcSDKLog());
        HashMap<String, String> mapTg = new HashMap<>();
        mapTg.put("firebase", "false");
        mapTg.put("facebook", "false");
        mapTg.put("adjust", "true");
        OpenAdSdk.getInstance().adEvent(NeoManager.getInstance().getContext(), mapTg, "dc_sdk_log", mapValue);

    }

    /**
     * Sends the event with an empty ping, which is then left out.
     */
    public static void baLogEvent(Activity act, String postName, String trigger, int result) {
        NeoLog.i( "##### NeoUtils baLogEvent");
        baLogEvent(act, postName, trigger, result, "");
    }

    /**
     * Builds the same field set as logOnClick, adding ping when given. The event is sent under
     * postName only if NeoData's config has a non-empty token for that name. A missing key throws
     * JSONException, and both that and an empty token show a toast instead of sending.
     */
    public static void baLogEvent(Activity act, String postName, String trigger, int result, String ping) {
        NeoLog.i("adEvent" + postName);
        HashMap<String, Object> map = new HashMap();
        // The pattern starts with a space, and trim removes it before the date is stored.
        SimpleDateFormat df = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss");//设置日期格式
        String timeStr = df.format(new Date());
        //游戏id
        map.put("game_id", NeoData.getInstance().getGameId());
        //日期
        map.put("event_date", timeStr.trim());
        //时间戳
        map.put("event_time", getTimes(false));
        //平台
        map.put("platform", "android");
        //渠道
        map.put("channel", NeoData.getInstance().getOpId());
        //唯一设备标识
        map.put("device_id", getDEVICE_ID(NeoManager.getInstance().getContext()));
        //设备型号
        map.put("device_model", getDeviceName());
        //系统版本
        map.put("device_os_version", getOS());
        //设备品牌
        map.put("device_brand", getDeviceBrand());
        try {
            //账号
            map.put("account", NeoManager.getInstance().getUserInfo().getString("account"));
            String serverStr = NeoManager.getInstance().getGameData().getServerId();
            if(!TextUtils.isEmpty(serverStr)){
                //选中服务器ID
                map.put("server", serverStr);
            }
            //游戏角色ID
            String roleStr = NeoManager.getInstance().getGameData().getRoleId();
            if(!TextUtils.isEmpty(roleStr)){
                map.put("role_id", roleStr);
            }
        } catch (Exception e) {
            NeoLog.w( "logOnClick account server role_id Exception:" + e.getLocalizedMessage());
        }
        //联网类型
        map.put("network", NeoData.getInstance().getNetworkData());
        //cpu核心数
        map.put("cpu_num", NeoUtils.getCpuNum());
        //硬件名称
        map.put("cpu_hardware", android.os.Build.HARDWARE);
        //CPU最大频率
        map.put("cpu_ghz", NeoUtils.getCpughz());
        //CPU架构
        map.put("cpu_abi", android.os.Build.CPU_ABI);
        //groupId
        map.put("group_id", ServersManager.getInstance().groupId);
        //屏幕高度
        map.put("screen_h", getHeight());
        //物理内存
        map.put("memory", NeoUtils.getRam());
        //显卡信息
        map.put("gpu", "" + NeoRenderer.getInstance().getRenderer());
        //总存储容量
        map.put("storage_total", NeoUtils.getRom());
        //剩余存储容量
        map.put("storage_remain", NeoUtils.getAvailableInternalMemorySize());
        //网络详情
        map.put("network_details", "");
        //屏幕宽度
        map.put("screen_w", NeoUtils.getWidth());
        try {
            String client_version = act.getPackageManager().
                    getPackageInfo(NeoManager.getInstance().getContext().getPackageName(), 0)
                    .versionName;
            if (!TextUtils.isEmpty(client_version))
                map.put("client_version", client_version);
            //语言
            String language = NEOChangeLanguage.getLanguage(act);
            if (!TextUtils.isEmpty(language))
                map.put("language", language);
            //系统语言
            String language_device = NEOChangeLanguage.getSystemLanguage();
            if (!TextUtils.isEmpty(language_device))
                map.put("language_device", language_device);
        } catch (Exception e) {
            NeoLog.w( " logOnClick client_version Exception:" + e.getLocalizedMessage());
        }
        if (!TextUtils.isEmpty(ping))
            map.put("ping", ping);
        map.put("neo_reserved_trigger", trigger);
        map.put("result", result);

        String json = NeoUtils.mapToJSON(map).toString();
        HashMap<String, String> mapValue = new HashMap<>();
        mapValue.put("data", json);
        try {
            // The configured token goes into the payload under the event name itself, next to
            // "data".
            String key = NeoData.getInstance().getNeoData().getString(postName);
            if (!TextUtils.isEmpty(key)) {
                mapValue.put(postName, key);
                //格式："false"
                HashMap<String, String> mapTg = new HashMap<>();
                mapTg.put("firebase", "false");
                mapTg.put("facebook", "false");
                mapTg.put("adjust", "true");
                OpenAdSdk.getInstance().adEvent(act, mapTg, postName, mapValue);

            }else {
                ToastHelper.toast(act, "eventName:" + postName + " , token is null!");
            }
        } catch (JSONException e) {
            ToastHelper.toast(act, "eventName:" + postName + " , token is null! Exception:" + e.getLocalizedMessage());
            NeoLog.e("eventName:" + postName + " , token is null! Exception:" + e.getLocalizedMessage());
        }

    }


    /**
     * getRealMetrics includes the system bar areas, so this is the full display width. It returns
     * 0 when there is no WindowManager. The NeoManager context must already be set.
     */
    public static int getWidth() {
        WindowManager wm = (WindowManager) NeoManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        int screenWidth = 0;
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        return screenWidth;
    }
    public static int getHeight() {
        WindowManager wm = (WindowManager) NeoManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        int screenheight = 0;
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(dm);
            screenheight = dm.heightPixels;
        }
        return screenheight;
    }

    /**
     * Total size of external storage in decimal gigabytes, truncated: 4096-byte blocks times
     * 31,250,000 blocks is 128,000,000,000 bytes, which gives 128. Any exception returns 0.
     */
    public static long getRom() {
        long Rom = 0;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            Rom = blockSize * totalBlocks;
            Rom = Rom / (1000 * 1000 * 1000);
        } catch (Exception e) {
            NeoLog.e("getRom Exception" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return Rom;
    }

    /**
     * Free space on the data partition in decimal gigabytes, truncated, so 2.9e9 bytes reports 2.
     * Nothing here is caught.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize) / (1000 * 1000 * 1000);
    }

    /**
     * 获取手机内存大小
     */
    public static double getRam() {
        ActivityManager am =   (ActivityManager) NeoManager.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        double totalMem = info.totalMem;
        return new BigDecimal(totalMem / 1000000000f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 获取外部存储总容量
     */
    public  static long getSDTotalSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return (blockSize * totalBlocks) / (1000 * 1000 * 1000);
    }
    /**
     * Free external space in decimal gigabytes, truncated. Exceptions are passed to the caller.
     */
    public static long getSDAvailableSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize) / (1000 * 1000 * 1000);
    }

    //cpu最大频率(MHz)
    public static int getCpughz() {
        int curFreq = 0;
        try {
            FileReader fr = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            curFreq = Integer.parseInt(text) / 1000;
            br.close();
        } catch (IOException e) {

        }
        return curFreq;
    }

    /**
     * Counts entries named cpu followed by one digit, so folders like cpufreq are skipped and the
     * count is at most 10. If listFiles returns null, the exception is caught and 1 is returned.
     */
    public static int getCpuNum() {
        try {
            int num;
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // 检查一下是否cpu开头，后面跟的是数字
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            // 过滤掉不是cpu[xxx]开头的文件
            File[] files = dir.listFiles(new CpuFilter());
            num = files.length;

            return num;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Also records the connection kind in NeoData: mobile 1, wifi 2, VPN 3, other 4. With no
     * active network, getType on null throws, and the catch records 0 with "none" before false is
     * returned. The event loggers read this stored value, so it reflects the most recent call
     * here.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            try {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    NeoData.getInstance().setNetworkType(2);
                    NeoData.getInstance().setNetworkData("wifi");
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    NeoData.getInstance().setNetworkType(3);
                    NeoData.getInstance().setNetworkData("VPN");
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    NeoData.getInstance().setNetworkType(1);
                    NeoData.getInstance().setNetworkData("mobile");
                } else {
                    NeoData.getInstance().setNetworkType(4);
                    NeoData.getInstance().setNetworkData("other");
                }
            } catch (Exception e) {
                NeoData.getInstance().setNetworkType(0);
                NeoData.getInstance().setNetworkData("none");
                NeoLog.e( "isNetworkConnected Exception:" + e.getLocalizedMessage());
            }
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Returns the registered operator name as reported by TelephonyManager, which can be empty,
     * for example when no network is registered.
     */
    public static String getNetworkName(Activity act) {
        TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    //复制文件
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File newFile = new File(newPath);
            NeoLog.i("################oldPath :" + oldPath);
            NeoLog.i("################newPath:" + newPath);
            if (newFile.exists()) {
                NeoLog.i("################delet newFile is exist.");
                newFile.delete();
            }
            try (FileInputStream fosfrom = new FileInputStream(oldPath);
                 FileOutputStream fosto = new FileOutputStream(newFile)) {
                byte bt[] = new byte[1024];
                int c;
                while ((c = fosfrom.read(bt)) != -1) {
                    fosto.write(bt, 0, c);
                }
                fosto.flush();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the platform is off, when the platform JSON maps key to "false", or when
     * the lookup throws (a missing key, for example). It returns false only when the platform is
     * on and the value is anything else.
     */
    public static boolean isTransfer(String key) {
        try {
            if (!NeoManager.getInstance().getIsOpenPlatform()) {
                return true;
            } else if (NeoManager.getInstance().getIsOpenPlatform() && NeoManager.getInstance().getPlatJson().getString(key).equals("false"))
                return true;
        } catch (Exception e) {
            NeoLog.e("是否调用原生接口Exception:" + e.getLocalizedMessage());
            return true;
        }
        return false;
    }


    //json串转map
    public static Map<String, Object> getJsonToMap(JSONObject jsonObj) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            Iterator<String> keys = jsonObj.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                map.put(key, jsonObj.getString(key));
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return map;
    }

    /**
     * Characters outside the listed set are ignored as typed. The set covers digits, all 26
     * lowercase and all 26 uppercase letters, and the listed symbols, and has no space.
     */
    public static void setZifu(EditText editText) {
        editText.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                //设置可输入的属性,不在此中的字符,输入时不会有任何反应
                String str = "0123456789abcdefghijklmnopqrstuvwxyzQWERTYUIOPASDFGHJKLZXCVBNM!@#$%^&*()_{}[];:,.<>?";
                char[] s = str.toCharArray();
                return s;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
        });
    }

    /**
     * Throws IllegalArgumentException on invalid Base64. It returns null when the bytes are not a
     * decodable image, because BitmapFactory returns null then.
     */
    public static Bitmap getImage(String code) throws Exception {
        byte[] decode = Base64.decode(code, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * Fetches a new verification image on a background thread. It reads data.codeUrl as Base64
     * image bytes and, on the UI thread, hands the bitmap to the login view or the sign-up view
     * depending on isLogin. A non-zero code, an empty codeUrl, a failed decode or any exception
     * leaves the views unchanged.
     */
    public static void refreshcode(final boolean isLogin) {

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    String result = new HttpResult().doPost(NeoUrl.refreshCode(), map);
                    NeoLog.e("result:" + result);
                    JSONObject json = new JSONObject(result);
                    int ret = json.getInt("code");
                    String msg = json.getString("msg");
                    if (ret == 0) {
                        JSONObject data = json.getJSONObject("data");
                        String codeUrl = data.getString("codeUrl");
                        NeoLog.i("codeUrl:" + codeUrl);
                        if (!TextUtils.isEmpty(codeUrl)) {
                            final Bitmap bitmap = NeoUtils.getImage(codeUrl);
                            if (bitmap != null) {
                                ThreadUtil.runInUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isLogin) {
                                            NeoViewLogin.getInstance().setCodeLayout(bitmap);
                                        } else {
                                            NeoSignUpView.getInstance().setCodeLayout(bitmap);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Removes the character at index length/2-1 and then the first character. "ABCDEFGH" loses 'D'
     * and then 'A', giving "BCEFGH". A one-character input makes index -1, which throws and
     * returns "", as does null or empty input.
     */
    public static String base64solu(String base64Str1) {
        String base64Str = "";
        try {
            if (!TextUtils.isEmpty(base64Str1)) {
                StringBuilder stringBuilder = new StringBuilder(base64Str1);
                int length = base64Str1.length();
                stringBuilder = stringBuilder.replace(length / 2 - 1, length / 2, "");
                stringBuilder.replace(0, 1, "");
                base64Str = stringBuilder.toString();
            }
        } catch (Exception e) {
            NeoLog.e("base64solu Exception:" + e.getLocalizedMessage());
        }
        return base64Str;
    }

    /**
     * Press shrinks the view to 0.7 (isSetPwd) or 0.95, release restores 1.0, and cancel sets 1.1.
     * Returning false leaves the event unconsumed, so click listeners still fire.
     */
    public static void setOnTouch(final View view,final boolean isSetPwd) {

        //按下
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(isSetPwd){
                            view.setScaleX(0.7f); //点中后变为0.7f大小
                            view.setScaleY(0.7f);
                        }else {
                            view.setScaleX(0.95f); //点中后变为0.95f大小
                            view.setScaleY(0.95f);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setScaleX(1f); //放开后变为1f大小
                        view.setScaleY(1f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        view.setScaleX(1.1f); //取消后变为1.1f大小
                        view.setScaleY(1.1f);
                        break;
                }

                return false;
            }
        });
    }

    public static void setOnTouch(final View view) {
        setOnTouch( view,false);
    }

    /**
     * mTimer is the one ping timer, replaced by each new address. net holds the NeoNetManager from
     * the latest timer run, and the listener releases it after a delay result.
     */
    private static Timer mTimer = null;
    static NeoNetManager net;

    /**
     * A new address cancels the current timer and starts a daemon timer that pings after 1 s and
     * then every 300,000 ms (5 minutes). Calling again with the same address starts nothing. Each
     * run measures delay and, when config has a non-empty dc_delay entry, sends it through
     * baLogEvent as ping.
     */
    public static void toPing(final Activity activity,final String ip) {
        NeoLog.i("toPing  network!"+ip);
        if(!ip.equals(oldIp)){
            NeoLog.i("pingIp  is not equals!"+"ip:"+ip);
            NeoLog.i("pingIp isnot equals!"+"oldIp:"+oldIp);
            stopToPing();
        }
        if(TextUtils.isEmpty(oldIp)||!ip.equals(oldIp)) {
            NeoLog.i("pingIp  is not equals to  new Timer" + ip);
            oldIp = ip;
            mTimer = new Timer(true);
            TimerTask mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    net = new NeoNetManager(activity.getApplicationContext(), ip, new NeoNetManager.IOnNetPingListener() {
                        @Override
                        public void onDelay(long ms, int type) {
                            NeoLog.i("pingIp type:" + type + " , delay:" + ms + " ms");
                            try {
                                if (!TextUtils.isEmpty(NeoData.getInstance().getNeoData().getString("dc_delay"))) {
                                    baLogEvent(NeoManager.getInstance().getContext(), "dc_delay", "dc_delay", 0, "" + ms);
                                } else {
                                    NeoLog.i("181 not to baLogEvent!!!");
                                }
                            } catch (JSONException e) {
                                NeoLog.i("ping JSONException:" + e.getLocalizedMessage());
                            }
                            if (net != null)
                                net.release();
                        }

                        @Override
                        public void onError() {
                            NeoLog.e("no network!");
                        }
                    });
                    if (net != null)
                        net.getDelay();
                }
            };
            mTimer.schedule(mTimerTask, 1000, 5 * 60 * 1000); // 延时1000ms后执行，每5分钟执行1次
        }

    }
    /**
     * The last address pinged. stopToPing does not clear it, so calling toPing afterwards with the
     * same address does not restart pinging.
     */
    static String oldIp = "";
    /**
     * Cancels the timer but keeps the reference. A later toPing with a new address replaces it.
     */
    public static void stopToPing() {
        if (mTimer != null) {
            NeoLog.i("mTimer toPing is cancel!");
            mTimer.cancel();
        }
    }

    //检测App是否安装
    public static boolean checkAppInstalled(Context context, String pkgName){
        // Null or empty names return false. Any other name is checked with getPackageInfo, and
        // NameNotFoundException means not installed.
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        return packageInfo != null;
    }

    // 判断当前是否使用的是 DarkTheme
    public static boolean getDarkMode(Context context){
        int mode = context.getResources().getConfiguration().uiMode;
        return (mode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private static String loginSuccess = "";
    /**
     * The fallback key is used only when the first value is an empty string, because a missing key
     * concatenates to "null", which is not empty. The size is 7dp converted to pixels and then
     * passed to setTextSize as sp, so at density 3 it becomes 21sp. The toast appears at the top
     * of the screen.
     */
    public static void showLoginToast(Activity act){
        try {
            loginSuccess = "" + NeoLanguageData.getInstance().getMap().get("Neo_smallLoginText");
            if(TextUtils.isEmpty(loginSuccess))
                loginSuccess = "" + NeoLanguageData.getInstance().getMap().get("Neo_login_success");
            Toast toast = new Toast(act);
            RelativeLayout toastView = new RelativeLayout(act);
            GradientDrawable toastBg = NeoUtils.createRectangleDrawable(Color.WHITE, Color.WHITE, 0, 20);
            toastView.setBackground(toastBg);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(act);
            tv.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, act.getResources().getDisplayMetrics()));
            tv.setText("  "+loginSuccess+"  ");
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            toastView.addView(tv, params);

            toast.setView(toastView);
            toast.setGravity(Gravity.TOP, 0, 0 );
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
        catch (Exception e)
        {
            NeoLog.e("showLoginToast Exception"+e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestroy() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
