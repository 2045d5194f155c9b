/*
 * Records SDK events as JSON log entries on the device and uploads them to the log endpoint,
 * retrying failed uploads. saveLog filters events by type against the two switches. save stores
 * the body through LogSerializer under a millisecond key, marks that key in the Constants.LOG_SAVE
 * preferences, then has logReport start fetchLogs on a worker thread. fetchLogs walks the marked
 * keys, reloads and parses each entry and hands it to logHttp, which posts it on another worker
 * thread. A key is unmarked through onLogSuccess once the server answers code 0 or its retry count
 * in reCheck runs out; until then it stays marked and is picked up by the next pass.
 */
package com.fenlevo.neosdk.log;

import android.app.Activity;
import android.text.TextUtils;

import com.fenlevo.neosdk.base.Constants;
import com.fenlevo.neosdk.base.NeoResultCode;
import com.fenlevo.neosdk.base.NeoUrl;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.base.sharePreferences.PreferencesUtils;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.UserInfo;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Collections {
    private static Collections logCollection;
    /**
     * Reset by save and otherwise only printed in reLogCheck's delayed-retry message; the counts
     * that drive retries are kept in reCheck.
     */
    private int retryTime = 0;//重试次数
    private boolean isOpenCoreLog = true; //默认开启核心log上报
    private boolean isOpenLog = false; //默认关闭其他所有log 上报

    /**
     * Keyed by the log key; a ConcurrentHashMap because logHttp and reLogCheck read and update it
     * from several worker threads at once.
     */
    private final Map<String, Integer> reCheck = new ConcurrentHashMap<>(); // 每条日志各自的重试次数
    private final Object fetchLock = new Object(); // 上报逐条等待时不挡住 saveLog

    private Collections() {
    }

    /**
     * The class-level lock keeps two threads from each creating an instance on first use.
     */
    public synchronized static Collections getInstance() {
        if (logCollection == null)
            logCollection = new Collections();
        return logCollection;
    }

    /**
     * The six core types below are stored only while isOpenCoreLog is true, and every other type
     * only while isOpenLog is true; a filtered-out event is dropped without being stored. Holding
     * the instance lock makes concurrent callers store their entries one at a time.
     */
    public synchronized void saveLog(Activity activity, int type, String status, String postData, String returnData, String url) {
        //核心日志类型
        if (type == Constants.NEO_SDK_INIT
                || type == Constants.NEO_SDK_NO_GOOGLE
                || type == Constants.NEO_SDK_LOGIN
                || type == Constants.NEO_SDK_RECHARGE
                || type == Constants.NEO_SDK_SERVICE
                || type == Constants.NEO_SDK_PAY) {
            if (isOpenCoreLog) {
                save( activity,  type,  status,  postData, returnData,  url);
            }else {
                return;
            }
        } else if (isOpenLog) {
            save( activity,  type,  status,  postData, returnData,  url);
        } else {
            return;
        }
    }

    private void save(Activity activity, int type, String status, String postData, String returnData, String url) {
        try {
            String logMsg = Collections.getLogMsg(activity, type, status, postData, returnData, url);
            LogSerializer neoSerializer = LogSerializer.getInstance(activity);
            // The current time in milliseconds is the shared key: it names the marker in LOG_SAVE
            // and the body in LogSerializer, and fetchLogs later uses the marker to find the body.
            String time = "" + System.currentTimeMillis();
            PreferencesUtils.savePreferences(activity,Constants.LOG_SAVE, time,"1");
            neoSerializer.saveLogs(time, logMsg);
            retryTime = 0;
            NeoLog.i("logReport saveLog:" + type);
            // A delay of 0 means the upload pass starts right away on a worker thread; an
            // exception anywhere above is only logged.
            Collections.getInstance().logReport(activity, 0);
        } catch (Exception e) {
            NeoLog.w("logReport catch Exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * 获取上传的日志信息
     */
    public static String getLogMsg(Activity activity, int type, String status, String postData, String returnData, String url) {
        // Builds the stored JSON text: the given fields, the time from NeoUtils.getTimes(false),
        // the network type and name, and the logged-in account. A failure while looking up the
        // user only blanks the account. A failure in any other put is printed and the JSON built
        // so far is still returned, so the result can lack the later fields.
        UserInfo userInfo=null;
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("type", type);
            json.put("postData", postData);
            json.put("returnData", returnData);
            json.put("url", url);
            json.put("sdkCreateTime", NeoUtils.getTimes(false));
            json.put("networkType", NeoData.getInstance().getNetworkType());
            json.put("networkData", NeoUtils.getNetworkName(activity));
            try {
                userInfo= LoginManager.getInstance().getUserLoginInfo(activity);
                if (TextUtils.isEmpty(userInfo.getAccount()+"")){
                    json.put("account","");
                }else {
                    json.put("account",userInfo.getAccount());
                }
            }catch (Exception e){
                json.put("account","");
                NeoLog.i("添加日志用户信息失败："+e.getLocalizedMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String logText = json.toString();
        return logText;
    }

    public synchronized void logReport(final Activity activity, final int time) {
        // Returns at once. When time is non-zero the worker thread first sleeps time * 10
        // milliseconds (time 300 waits 3 seconds), then runs fetchLogs; an interrupted sleep is
        // printed and the fetch still runs.
        NeoLog.d("runnable logReport:"+time);
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                if (time!=0){
                    NeoLog.d("logReport time:"+time);
                    try {
                        java.lang.Thread.sleep(time * 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Collections.this.fetchLogs(activity);
            }
        });

    }

    private void fetchLogs(Activity activity) {
        // Sends each entry marked in LOG_SAVE, one after another with a pause between them.
        // Holding fetchLock makes a second pass started by another save wait until this one ends;
        // it then reads the markers afresh.
        synchronized (fetchLock) {
            Map<String, ?> allContent=null;
            try{
                allContent=PreferencesUtils.getAll(activity,Constants.LOG_SAVE);
                if(allContent!=null)
                    NeoLog.i("logReport allContent!=null is :"+allContent.toString());
                LogSerializer neoSerializer = LogSerializer.getInstance(activity);
                Iterator<? extends Map.Entry<String, ?>> it = allContent.entrySet().iterator();

                try{
                    while (it.hasNext()) {
                        Map.Entry<String, ?> entry = it.next();
                        NeoLog.i("logReport allContent is :"+allContent.toString());
                        String key = entry.getKey();
                        NeoLog.i("type is :" + key);

                        try {
                            // The marker key loads the stored body. If that load or the JSON parse
                            // fails, the exception is logged, the marker stays and the entry is
                            // tried again on a later pass.
                            JSONObject json = new JSONObject(neoSerializer.loadLogs(key));
                            //缓存当前日志数据
                            SDKData.getInstance().setSnapMap("logkey",key);
                            SDKData.getInstance().setSnapMap("status",json.get("status")+"");
                            SDKData.getInstance().setSnapMap("type",json.get("type")+"");
                            SDKData.getInstance().setSnapMap("postData",json.get("postData")+"");
                            SDKData.getInstance().setSnapMap("returnData",json.get("returnData")+"");
                            SDKData.getInstance().setSnapMap("url",json.get("url")+"");
                            SDKData.getInstance().setSnapMap("sdkCreateTime",json.get("sdkCreateTime")+"");
                            SDKData.getInstance().setSnapMap("networkType",json.get("networkType")+"");
                            SDKData.getInstance().setSnapMap("networkData",json.get("networkData")+"");
                            String account="";
                            try {
                                // json.get throws when the entry has no account field; the catch
                                // then records an empty account and the upload still goes ahead
                                // with account "".
                                if (!TextUtils.isEmpty(json.get("account")+"")){
                                    account=json.get("account")+"";
                                    SDKData.getInstance().setSnapMap("account",json.get("account")+"");
                                }else {
                                    SDKData.getInstance().setSnapMap("account","");
                                }
                            }catch (Exception e){
                                SDKData.getInstance().setSnapMap("account","");
                                NeoLog.i("日志获取用户信息失败："+e.getLocalizedMessage());
                            }
                            // With no connection the whole pass ends, not just this entry; every
                            // marker remains, so the pass started by the next save retries them.
                            if (!NeoUtils.isNetworkConnected(activity)){
                                NeoLog.e("日志上报无网络，暂不上报！");
                                return;
                            }

                            // status was stored as a string, and getInt accepts numeric text, so
                            // "1" becomes 1; a non-numeric status throws here and the entry is
                            // skipped for this pass.
                            int status = json.getInt("status");
                            int type = json.getInt("type");
                            String postData = json.getString("postData");
                            String returnData = json.getString("returnData");
                            String url = json.getString("url");
                            long sdkCreateTime = json.getLong("sdkCreateTime");
                            int netWorkType = json.getInt("networkType");
                            String networkName = json.getString("networkData");
                            // logHttp only queues the upload on another thread, so this loop
                            // doesn't wait for the server's answer; the marker is cleared later
                            // through onLogSuccess.
                            logHttp(activity, status, type, postData, returnData, url, sdkCreateTime, netWorkType, networkName,account,key);

                            if (entry.getKey().equals(""))
                                it.remove();
                        } catch (Exception e) {
                            NeoLog.e("logReport get data  is Exception" + e.getLocalizedMessage());
                        }

                        try {
                            // A random pause of 3000 to 4999 milliseconds between entries spreads
                            // the uploads out; if the sleep is interrupted the loop stops and the
                            // rest wait for the next pass.
                            Thread.sleep(new Random().nextInt(2000)+3000);
                        } catch (Exception e) {
                            NeoLog.e("logReport Exception:"+e.getMessage());
                            break;
                        }
                    }
                }catch (Exception e){
                    NeoLog.e("logReport Exception:"+e.getMessage());
                }
            }catch (Exception e){
                NeoLog.e("logReport Exception:"+e.getMessage());
            }
        }
    }

    public void onLogSuccess(String key) {
        // Clears the key's marker in LOG_SAVE so later passes skip it. It is called both after a
        // code 0 reply and when retries are given up, and it uses the context held by NeoManager
        // rather than an activity.
        NeoLog.i("Log  Success  del："+key);
        PreferencesUtils.deletsPreferences(NeoManager.getInstance().getContext(), Constants.LOG_SAVE, key);
    }


    /**
     * 上报失败后重试处理
     */
    private void reLogCheck(Activity activity,int status,int type,String postData,String returnData
            ,String url,long sdkCreateTime,int networkType,String networkData,String account
            ,String key,int errorCode,String msg,String settlementData,String settlementSign){
        NeoLog.i("reLogCheck########");
        // The count read before incrementing picks the path: 0 to 3 resend at once, 4 to 8 wait 60
        // seconds and then resend, and 9 removes the count and unmarks the entry without sending.
        // For an entry that keeps timing out this gives four quick resends, then five delayed
        // ones, then the entry is dropped.
        Integer tries = reCheck.get(key);
        int retried = tries == null ? 0 : tries;
        reCheck.put(key, retried + 1);
        if(retried <= 3) {
            logHttp(activity, status, type, postData, returnData, url, sdkCreateTime, networkType,networkData, account, key);
        }else{
            try {
                if(retried < 9){
                    // The sleep blocks the current logHttp worker thread for a minute; the resend
                    // then runs on a new one.
                    Thread.sleep(1000 * 60);
                    logHttp(activity, status, type, postData, returnData, url, sdkCreateTime, networkType,networkData, account, key);
                    NeoLog.d("logReport Collections retry " + retryTime);
                }else {
                    reCheck.remove(key);
                    onLogSuccess(key);
                }
            } catch (Exception e) {
                NeoLog.e("reLogCheck Exception"+e.getLocalizedMessage());
            }
        }
    }

    /**
     * 通过http 上报
     */
    public void logHttp(final Activity activity, final int status, final int type, final String postData,final String returnData
            ,final String url, final long sdkCreateTime, final int networkType, final String netWorkName ,final String account,final String key){
        NeoLog.i("android logHttp########");
        // Everything below runs on a worker thread, so callers return before the upload starts and
        // learn of the outcome only through reCheck and the LOG_SAVE markers.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {

                    long timeStamp=NeoUtils.getTimes(false);
                    // A zero time from NeoUtils.getTimes(false) counts as a failed attempt and
                    // goes through reLogCheck without contacting the server.
                    if(timeStamp==0){
                        int errorCode=NeoResultCode.TIME_ERROR;
                        String msg="logHttp timeStamp error:getTimestamp is null";
                        reLogCheck(activity,status,type,postData,returnData,url,sdkCreateTime,networkType,netWorkName,account
                                ,key,errorCode,msg,"","");
                        return;
                    }

                    // The full entry, with app identifiers, device id and the send time, goes into
                    // datas; it is turned into JSON and sent only in the transformed neoData form.
                    Map<String, Object> datas = new HashMap<String, Object>();
                    datas.put("opId", Integer.parseInt(NeoData.getInstance().getOpId()));
                    datas.put("gameId", Integer.parseInt(NeoData.getInstance().getGameId()));
                    datas.put("hashValue", NeoUtils.getKeyHash(activity));
                    datas.put("md5Value", NeoUtils.getSignMD5(activity));
                    datas.put("status", status);
                    datas.put("type", type);
                    datas.put("postData", postData);
                    datas.put("returnData",returnData);
                    datas.put("deviceId", NeoUtils.getDEVICE_ID(activity));
                    datas.put("timestamp", timeStamp);
                    datas.put("account", account);
                    datas.put("url", url);
                    datas.put("sdkCreateTime", sdkCreateTime);
                    datas.put("networkType", networkType);
                    datas.put("networkData", netWorkName);

                    String neoJson = NeoUtils.getJson(datas);
                    // Line breaks are stripped from the secret, the iv and each derived string so
                    // every value stays on one line in the request.
                    String secretTemp = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String ivTemp = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    String neoData = NeoUtils.getData(neoJson,secretTemp,ivTemp).replaceAll("\r\n|\r|\n", "");
                    // The iv followed by the secret is passed through NeoUtils.getRSA with the
                    // configured public key, and the result travels with the request as
                    // neosecret1.
                    String neoSecret = ivTemp+secretTemp;
                    String neosecret1 = NeoUtils.getRSA(neoSecret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");
                    // Only opId, gameId, status and account go out as plain parameters.
                    // Integer.parseInt throws if opId or gameId isn't numeric, and the last catch
                    // turns that into a retry.
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("opId", Integer.parseInt(NeoData.getInstance().getOpId()));
                    param.put("gameId", Integer.parseInt(NeoData.getInstance().getGameId()));
                    param.put("status", status);
                    param.put("account", account);
                    String result = new HttpResult().dataPost(NeoUrl.logPort(), param,neoData, neosecret1);
                    NeoLog.i("init result:" + result);
                    JSONObject json = new JSONObject(result);
                    int errorCode = json.getInt("code");
                    String errorMsg = json.getString("msg");
                    // Code 0 finishes the entry: its count is dropped and its marker cleared.
                    if (errorCode == 0) {
                        reCheck.remove(key);
                        onLogSuccess(key);
                    }else {
                        // A server error is retried only while fewer than three attempts are
                        // counted; from three on, the entry is given up and unmarked. Traced: the
                        // first three error replies (counts none, 1, 2) each lead to a resend, and
                        // the fourth reply drops the entry.
                        Integer tries = reCheck.get(key);
                        if(tries == null || tries < 3) {
                            String msg="logHttp error code:"+errorCode+" , msg"+errorMsg;
                            reLogCheck(activity,status,type,postData,returnData,url,sdkCreateTime,networkType,netWorkName,account
                                    ,key,NeoResultCode.INVALID_DATA,msg,neoData,neosecret1);
                        }
                        else{
                            reCheck.remove(key);
                            onLogSuccess(key);
                        }
                    }
                }catch (SocketTimeoutException e) {
                    // Timeouts and any other exception, including a reply that isn't JSON or lacks
                    // code or msg, go to reLogCheck without the under-three check above, so these
                    // failures can reach the delayed retries.
                    int errorCode=NeoResultCode.TIME_OUT;
                    String msg="logHttp SocketTimeoutException:"+e.getMessage();
                    NeoLog.e("logHttp SocketTimeoutException:"+e.getLocalizedMessage());
                    reLogCheck(activity,status,type,postData,returnData,url,sdkCreateTime,networkType,netWorkName,account
                            ,key,errorCode,msg,"","");
                } catch (Exception e) {
                    NeoLog.e("logHttp Exception:"+e.getLocalizedMessage());
                    int errorCode=NeoResultCode.INVALID_DATA;
                    String msg="logHttp Exception:"+e.getMessage();
                    reLogCheck(activity,status,type,postData,returnData,url,sdkCreateTime,networkType,netWorkName,account
                            ,key,errorCode,msg,"","");
                }
            }
        });

    }

    public boolean isOpenCoreLog() {
        return isOpenCoreLog;
    }

    /**
     * Read by saveLog on each call; switching it off stops new core entries from being stored,
     * while entries already marked are still sent.
     */
    public void setOpenCoreLog(boolean openCoreLog) {
        isOpenCoreLog = openCoreLog;
    }

    public boolean isOpenLog() {
        return isOpenLog;
    }

    public void setOpenLog(boolean openLog) {
        isOpenLog = openLog;
    }
}
