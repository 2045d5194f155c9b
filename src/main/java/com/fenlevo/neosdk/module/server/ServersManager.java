/*
 * A singleton that fetches game server lists and the player's own servers, registers a role on its
 * server when it reaches set levels, and sends server-data operations. Each public entry point
 * stores the Activity and callback in shared fields, then HTTP work runs on a background thread
 * through ThreadUtil. The parsed response code leads either to a retry helper, which sleeps and
 * calls again, or to a success or fail method, which posts to the stored ServersCallBack through
 * act.runOnUiThread. Server list responses are cached in serverMap by request key, and checkList
 * decides whether a cached entry is fresh enough to skip the network. Because act and mCallBack
 * are overwritten on every call, the result of an earlier request reaches whichever callback was
 * stored last.
 */
package com.fenlevo.neosdk.module.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import com.fenlevo.neosdk.base.Constants;
import com.fenlevo.neosdk.base.NeoLanguageData;
import com.fenlevo.neosdk.base.NeoResultCode;
import com.fenlevo.neosdk.base.NeoUrl;
import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ResUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.base.http.HttpResult;
import com.fenlevo.neosdk.callback.OperateCallBack;
import com.fenlevo.neosdk.callback.ServersCallBack;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.config.SDKData;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.log.Collections;
import com.fenlevo.neosdk.module.NeoManager;
import com.fenlevo.neosdk.module.init.InitManager;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.login.UserInfo;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersManager {

    /**
     * Created lazily by getInstance under the class lock and kept for the process lifetime.
     */
    private static ServersManager mServerManager;
    /**
     * Set from the socket_domain of the first data entry when serverListSuccess handles a response
     * for a specific serverId.
     */
    private String socketDomain;

    private ServersManager() {
    }

    public static synchronized ServersManager getInstance() {
        if (mServerManager == null) {
            mServerManager = new ServersManager();
        }
        return mServerManager;
    }

    /**
     * Cache from request key to raw response JSON. It stays null until saveList first creates it
     * as a synchronized HashMap.
     */
    private Map<String, String> serverMap;
    /**
     * The last key built by getServersList. The cache-hit runnable reads this field when it runs,
     * not when it is posted.
     */
    private String key;
    /**
     * In milliseconds. checkList treats a cached entry as fresh for this long, and saveList drops
     * each entry after twice this value, 6000 ms.
     */
    private int setTime = 3000; // 服务器列表缓存时间
    /**
     * Level thresholds for levelUp. The last element is compared as the top level, and the other
     * elements must match the level string exactly.
     */
    private String[] lvStr;
    private Activity act;
    private ServersCallBack mCallBack;
    /**
     * The utc_identifier of the first entry in the latest limit "1" response. getServersListSS
     * compares each requested utc against it.
     */
    private String checkUTC;// 用于组检查数据是否一致


    AlertDialog.Builder utcDialog;
    /**
     * Kept so that a mismatch warning already on screen is not shown a second time.
     */
    private AlertDialog utcShown;

    /**
     * When checkUTC is known and differs from the requested utc, for example checkUTC "8" and utc
     * "all", the request waits behind a warning dialog and is sent only after OK is pressed. If
     * checkUTC is empty or equals utc, the request goes straight to getServersList.
     */
    public void getServersListSS(final Activity act, final String serverId, final String utc, final String columns, final String pageNum, final String limit, final String type, final ServersCallBack serversCallBack) {
        if (!TextUtils.isEmpty(checkUTC) && !checkUTC.equals(utc)) {
            ThreadUtil.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    // While the dialog is already showing, a second mismatched call does nothing,
                    // so that call makes no request and gets no callback.
                    if (utcShown == null || !utcShown.isShowing()) {
                        // The dialog theme is looked up by the resource name "neoDialog" of type
                        // "style".
                        int theme = ResUtil.getInstance(NeoManager.getInstance().getContext()).getIdentifier("neoDialog", "style");

                        utcDialog = new AlertDialog.Builder(NeoManager.getInstance().getContext(), theme);
                        utcDialog.setCancelable(true);
                        utcDialog.setOnKeyListener(keylistener);
                        utcShown = utcDialog.setTitle("Regional server is inconsistent")
                                .setMessage("Your IP is inconsistent with the current regional server. Using it may cause network slowness!")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The list is fetched only from the OK button, so closing
                                        // the dialog any other way sends no request.
                                        getServersList(act, serverId, utc, columns, pageNum, limit, type, serversCallBack);
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            });

        } else {
            getServersList(act, serverId, utc, columns, pageNum, limit, type, serversCallBack);
        }

    }

    // 获取服务器列表
    public void getServersList(final Activity act, final String serverId, final String utc, final String columns, final String pageNum, final String limit, final String type, ServersCallBack serversCallBack) {
        mCallBack = serversCallBack;
        this.act = act;
        if (!TextUtils.isEmpty(utc) && utc.equals("all")) {
            groupId = 0;
        } else if (!TextUtils.isEmpty(utc)) {
            groupId = Integer.valueOf(utc);
        }
        NeoUtils.logOnClick("dc_neo_sdk_server_call", groupId);

        String newcolumns = columns;
        // With no serverId and a game id other than "181", the socket columns are removed. For
        // example, "server_id|socket_domain|socket_port|server_name" becomes
        // "server_id|server_name". Only the forms followed by "|" match.
        if (TextUtils.isEmpty(serverId) && !NeoData.getInstance().getGameId().equals("181")) {
            NeoLog.i("getServersList to column");
            newcolumns = columns.replace("socket_domain|", "").replace("socket_port|", "");
        }
        try {
            // The open time is loaded from the init map's "maintain_time" only while the field is
            // 0. A missing entry parses as "0", which leaves maintenance checks off.
            if (maintainTime == 0) {
                maintainTime = Long.valueOf(InitManager.getInstance().getSdkInitMap().get("maintain_time") == null ? "0" : "" + InitManager.getInstance().getSdkInitMap().get("maintain_time"));
            }

            if (maintainTime != 0) {
                NeoLog.i("maintainTime !=0  maintainTime:" + maintainTime);
                // The current time is compared in the same unit as maintainTime, which the Date
                // conversion below treats as seconds.
                long nowTime = Long.valueOf(NeoUtils.getTimes(false));
                // While the open time is not yet past, no request or callback happens and only a
                // toast is shown. For example, maintainTime 1000 and now 940 give "remaining:60
                // second".
                if (maintainTime >= nowTime) {

                    long timeSur = maintainTime - nowTime;
                    // Refreshes maintainTime in the background, so a later call sees the new
                    // value. This call has already decided.
                    refTime(act);
                    String timeType = " yyyy-MM-dd HH:mm:ss";
                    SimpleDateFormat timeFormat = new SimpleDateFormat(timeType);
                    Date date = new Date(maintainTime * 1000L);
                    String format_ = timeFormat.format(date);
                    ToastHelper.toast(this.act, "Service open time:" + format_ + "\nOpen server remaining:" + timeSur + " second , please try later!");
                    NeoLog.i("maintainTime - nowTime ：" + timeSur);

                    return;
                } else {
                    NeoLog.i("Service open！");
                }
            } else {
                NeoLog.i("maintainTime = =0 ");
            }

        } catch (Exception e) {
            NeoLog.e("Exception:" + e.getLocalizedMessage());
        }


        // The key concatenates every parameter with no separators. For example, serverId "", utc
        // "all", columns "server_id", pageNum "1", limit "20" and type "0" give
        // "allserver_id|utc_identifier|first_opentime|status1200".
        key = serverId + utc + newcolumns + "|utc_identifier|first_opentime|status" + pageNum + limit + type;
        // checkList runs first even when limit is "1", so its window and deletion side effects
        // always apply. A limit of "1" then always forces a network request.
        if (checkList(key) || limit.equals("1")) {
            String columns_ = newcolumns + "|utc_identifier|first_opentime|status";
            // Records the request parameters in SDKData's snap map before the request is sent.
            SDKData.getInstance().setSnapMap("getServersListserverId", serverId);
            SDKData.getInstance().setSnapMap("utcIdentifier", utc);
            SDKData.getInstance().setSnapMap("columns", columns_);
            SDKData.getInstance().setSnapMap("type", type);
            SDKData.getInstance().setSnapMap("pageNum", pageNum);
            SDKData.getInstance().setSnapMap("limit", limit);
            // Being offline only shows a toast, and the request is still sent.
            if (!NeoUtils.isNetworkConnected(this.act)) {
                ToastHelper.toast(this.act, "poor network connection");
            }

            getServerHttp(serverId, utc, type, pageNum, limit, columns_, key);
        } else {
            // On a cache hit the stored string goes to the callback without passing through
            // serverListSuccess. On this path checkUTC, the socket domain and game data are not
            // updated.
            NeoLog.i("serverMap data：" + serverMap.get(key));
            this.act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onServersListSuccess(serverMap.get(key));
                }
            });
        }
    }

    // 维护时间倒计弹窗
    long maintainTime = 0;

    /**
     * Shows a dialog that cannot be cancelled, with the open time and a countdown of timeTemp
     * seconds. Its button closes it only once maintainTime has passed, and the timer closes it
     * when the countdown ends.
     */
    public void showMaintain(final long maintainTime, long timeTemp) {
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {

                int theme = ResUtil.getInstance(NeoManager.getInstance().getContext()).getIdentifier("neoDialog", "style");
                AlertDialog.Builder build = new AlertDialog.Builder(NeoManager.getInstance().getContext(), theme);
                build.setCancelable(false);

                build.setOnKeyListener(keylistener);

                String timeType = " yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat timeFormat = new SimpleDateFormat(timeType);
                Date date = new Date(maintainTime * 1000L);
                final String finalTimeStr = timeFormat.format(date);
                // The null listener here is replaced after show() with a View listener, because
                // the default handler would dismiss the dialog on every click.
                build.setTitle("Server Maintenance").setMessage("Service time:" + finalTimeStr + "\nOpen server remaining:0 second").setNegativeButton("" + NeoLanguageData.getInstance().getMap().get("Neo_sure"), null);
                final AlertDialog mDialog = build.create();
                mDialog.show();

                // Ticks every 1000 ms for timeTemp * 1000 ms and rewrites the message on each
                // tick. For example, timeTemp 90 starts near "remaining:90 second" or "89 second".
                CountDownTimer mCountDownTimer = new CountDownTimer(timeTemp * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so 89500 ms shows as 89.
                        int newtime = (int) (millisUntilFinished / 1000);
                        if (mDialog != null) {
                            mDialog.setMessage("Service time:" + finalTimeStr + "\nOpen server remaining:" + newtime + " second");
                        }

                        if (newtime <= 0) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                };
                mCountDownTimer.start();

                // getButton returns the button only after show(), which is why this follows
                // mDialog.show(). Setting the button's own listener means a click no longer
                // dismisses the dialog automatically.
                mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NeoLog.e("dialog v:" + v.getId());
                        // Uses the maintainTime parameter, not the field. For example, with
                        // maintainTime 1000 and now 995, timeleft is 5, so a toast is shown and
                        // the dialog stays open.
                        long timeleft = maintainTime - Long.valueOf(NeoUtils.getTimes(false));
                        if (timeleft > 0) {
                            ToastHelper.toast(act, "The countdown is not over!");
                        } else {
                            mDialog.dismiss();
                        }

                    }
                });
            }
        });

    }

    // 按等级条件添加到我的服务器
    public void levelUp(Activity act, GameData gameData, String roleId, String level, String job, String img, ServersCallBack serversCallBack) {
        mCallBack = serversCallBack;
        this.act = act;

        try {
            if (!gameData.getRoleId().equals(roleId)) {
                NeoLog.e("gameData getRoleId != roleId！！！");
                // On a role mismatch the failure is logged through Collections and the method
                // returns without calling any callback.
                Collections.getInstance().saveLog(this.act, Constants.NEO_SDK_SERVICE, "2", "", NeoUtils.getErrorMsg(-1, "gameData getRoleId != roleId"), "levelUp");
                return;
            }
            if (lvStr != null && lvStr.length > 0) {
                // Treats the last element as the highest threshold, compared as an int.
                if (Integer.valueOf(level) >= Integer.valueOf(lvStr[lvStr.length - 1])) {
                    NeoLog.i("roleLv >lv，to AddMyServers！");
                } else {
                    if (!Arrays.asList(lvStr).contains(level)) {
                        NeoLog.i(" roleLv!= lv，not AddMyServers！");
                        return;
                    } else {
                        NeoLog.i("roleLv == lv，to AddMyServers！");
                    }
                }
            } else {
                NeoLog.e("to error，to AddMyServers！");
            }

            SDKData.getInstance().setSnapMap("levelUpserverId", gameData.getServerId());
            NeoLog.e("to error，to AddMyServers gameData.getServerId()！" + gameData.getServerId());
            NeoLog.e("to error，to AddMyServers levelUpserverId！" + SDKData.getInstance().getSnapMap().get("levelUpserverId"));
            SDKData.getInstance().setSnapMap("roleId", gameData.getRoleId());
            SDKData.getInstance().setSnapMap("roleName", gameData.getRoleName());
            // getExt returns "" if job, level or img is empty, and in that case the empty string
            // is what gets encoded.
            SDKData.getInstance().setSnapMap("ext", Base64.encodeToString(getExt(job, level, img).getBytes(), Base64.DEFAULT));

            if (!NeoUtils.isNetworkConnected(this.act)) {
                ToastHelper.toast(this.act, "poor network connection");
            }
            // The request runs on a background thread. The only callback it produces is
            // onConnectServerSucess on success.
            levelUpHttp(gameData, Base64.encodeToString(getExt(job, level, img).getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            NeoLog.e("Exception:" + e.getLocalizedMessage());
        }


    }

    /**
     * Requests the current maintenance time, and the callback stores it in the field for later
     * getServersList calls.
     */
    public void refTime(Activity act) {
        NeoUtils.getMaintainTime(act, new NeoUtils.GameInfoCallBack() {
            @Override
            public void Success(long maintainTime, int status) {
                ServersManager.this.maintainTime = maintainTime;
            }
        });

    }

    // 获取我的服务器列表
    public void getMyServerList(Activity act, String columns, ServersCallBack serversCallBack) {
        mCallBack = serversCallBack;
        this.act = act;
        NeoUtils.logOnClick("dc_neo_sdk_server_call", 4);

        String newcolumns = columns;
        if (!NeoData.getInstance().getGameId().equals("181")) {
            NeoLog.i("getMyServerList to column");
            newcolumns = columns.replace("socket_domain|", "").replace("socket_port|", "");
        }
        String columns_ = newcolumns + "|status";
        SDKData.getInstance().setSnapMap("columns", columns_);

        if (!NeoUtils.isNetworkConnected(this.act)) {
            ToastHelper.toast(this.act, "poor network connection");
        }
        getMyServerHttp(columns_);
    }

    /**
     * Called from the background thread in getServerHttp. The callback is posted before anything
     * else, so it fires even when the code below then shows an update prompt or fails to parse the
     * response.
     */
    public void serverListSuccess(String result, String key, String utcIdentifier, String limit, String serverId) {
        NeoLog.i("ServersManager serverListSuccess" + result);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallBack.onServersListSuccess(result);
            }
        });

        NeoLog.i("ServersManager serverListSuccess limit" + limit);
        // Uses the same groupId mapping as getServersList, so the "return" log carries the group
        // of this response.
        if (!TextUtils.isEmpty(utcIdentifier) && utcIdentifier.equals("all")) {
            groupId = 0;
        } else if (!TextUtils.isEmpty(utcIdentifier)) {
            groupId = Integer.valueOf(utcIdentifier);
        }
        NeoUtils.logOnClick("dc_neo_sdk_server_retuen", groupId);

        // An empty key skips caching. getServersList always passes a non-empty key.
        if (!TextUtils.isEmpty(key)) {

            saveList(key, result);
        }

        // For single-entry responses, the first entry's utc_identifier becomes checkUTC for later
        // getServersListSS comparisons. On a parse error the previous checkUTC is kept.
        if (limit.equals("1")) {
            try {
                JSONObject utc_data = new JSONObject(result);
                JSONArray utc_data_array = utc_data.getJSONArray("data");
                JSONObject s_data = utc_data_array.getJSONObject(0);
                checkUTC = s_data.getString("utc_identifier");
                NeoLog.i("ServersManager serverListSuccess utc_identifier:" + checkUTC);
            } catch (Exception e) {
                NeoLog.e("utc_identifier josn Exception" + e.getLocalizedMessage());
            }
        }

        // 指定了服务器时，先检查更新，再取该服务器的连接信息
        if (!TextUtils.isEmpty(serverId)) {
            // getInt and getString throw when "is_update" or "url" is missing, so such responses
            // are logged here and processing continues to the socket block. An is_update of 1
            // shows the update prompt and skips everything below.
            try {
                JSONObject a = new JSONObject(result);
                int is_update = a.getInt("is_update");
                String updateUrl = a.getString("url");

                NeoLog.i("is_update：" + is_update + " ,updateUrl：" + updateUrl);
                if (is_update == 1) {
                    InitManager.getInstance().showUpdate(updateUrl, is_update, null);
                    return;
                }
            } catch (Exception e) {
                NeoLog.e("请求服务器内获取版本错误：" + e.getLocalizedMessage());
            }

            // Reads only the first data entry. An empty data array, which getServerHttp passes
            // through here, makes getJSONObject(0) throw, and the error is logged.
            try {
                JSONObject s_data_values = new JSONObject(result);
                JSONArray s_data_values_array = s_data_values.getJSONArray("data");
                JSONObject d = s_data_values_array.getJSONObject(0);
                String socket_domain = d.getString("socket_domain");
                String server_id = d.getString("server_id");
                String server_name = d.getString("server_name");
                setSocketDomain(socket_domain);
                NeoLog.i("serverListSuccess ########################## setServerData" + serverId + " , " + server_name);
                // Overwrites the shared GameData server id and name for any game id other than
                // "181".
                if (!NeoData.getInstance().getGameId().equals("181")) {
                    NeoManager.getInstance().getGameData().setServerId(server_id);
                    NeoManager.getInstance().getGameData().setServerName(server_name);
                } else {
                    NeoLog.i("181 No need to setServerData ！");
                }
                NeoUtils.toPing(act, socket_domain);
                NeoLog.i("ServersManager serverListSuccess socket_domain:" + socket_domain);
            } catch (Exception e) {
                NeoLog.e("socket_domain josn Exception" + e.getLocalizedMessage());
            }

        } else {
            NeoLog.e("socket_domain josn serverId is null:" + serverId);
        }
    }

    /**
     * Reached on non-retryable codes and after reServerHttp gives up. It posts onServersListFail
     * on the UI thread and logs the code as the return value.
     */
    public void serversListFail(final int code, final String msg) {
        NeoLog.i("ServersManager ServersListFail:" + msg);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallBack.onServersListFail(code, msg);
            }
        });
        NeoUtils.logOnClick("dc_neo_sdk_server_retuen", code);
    }

    /**
     * Posts onMyServersListFail on the UI thread and logs the code. This is reached after
     * reGetMyServerHttp gives up or when the response code is neither 0, 101 nor 104.
     */
    public void myServersListFail(final int code, final String msg, final String columns, final String data) {
        NeoLog.i("ServersManager myServersListFail:" + msg);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallBack.onMyServersListFail(code, msg);
            }
        });
        NeoUtils.logOnClick("dc_neo_sdk_server_retuen", code);
    }

    /**
     * Receives already decrypted data from getMyServerHttp and logs the group value 4, the same
     * value getMyServerList logs on request.
     */
    public void myServersListSucess(final String str) {
        NeoLog.i("ServersManager myServersListSucess" + str);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallBack.onMyServersListSucess(str);
            }
        });
        NeoUtils.logOnClick("dc_neo_sdk_server_retuen", 4);
    }


    // 连接服务器成功
    public void connectServerSucess() {
        NeoLog.i("ServersManager connectServerSucess");
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallBack.onConnectServerSucess();
            }
        });
    }


    /**
     * 格式化返回 ext
     */
    private String getExt(String jobName, String lv, String decorationId) {
        JSONObject json;
        String ext = "";

        if (TextUtils.isEmpty(jobName) || TextUtils.isEmpty(lv) || TextUtils.isEmpty(decorationId)) {
            return ext;
        }

        try {
            json = new JSONObject();
            json.put("job", jobName);
            json.put("level", lv);
            json.put("img", decorationId);

            ext = json.toString();
            NeoLog.i("ext:" + ext);
        } catch (Exception e) {
            e.getLocalizedMessage();

        }
        return ext;
    }

    /**
     * The map is created on the first save and wrapped as synchronized because background and UI
     * threads both touch it. Each save schedules its own removal 6000 ms later, so a removal
     * scheduled by an earlier save also drops a newer entry stored under the same key.
     */
    private void saveList(String key, String result) {
        if (serverMap == null) {
            serverMap = java.util.Collections.synchronizedMap(new HashMap<String, String>());
        }
        NeoLog.i("saveList：" + key);
        serverMap.put(key, result);


        ThreadUtil.runPostDelayed(new Runnable() {//一段时间后清空String
            @Override
            public void run() {
                delKey(key);
            }
        }, setTime * 2);// 缓存两倍时间。

    }

    /**
     * Consumes back key events whose repeat count is 0, which covers both the press and the
     * release, so dialogs using it are not closed by the back key. All other key events keep their
     * default handling.
     */
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            } else {
                return false; //默认返回 false
            }
        }
    };

    /**
     * The start in milliseconds of the single freshness window that checkList shares across all
     * keys. fun holds the key that opened the window.
     */
    long firstTime = 0;
    private String fun = "";

    /**
     * Returns true when the network must be used. It returns false only when the key is cached,
     * the window is under setTime old, and fun ends with the key. For example, key A fetched at 0
     * ms and asked again at 1000 ms returns false. At 3500 ms it returns true and deletes the
     * entry. A cached key B asked at 1000 ms returns true without restarting the window.
     */
    private boolean checkList(String fun2) {
        long currentTime = System.currentTimeMillis();
        NeoLog.e("checkList firstTime:" + (currentTime - firstTime));
        NeoLog.e("checkList key:" + fun2);
        // A missing entry opens a new window owned by this key.
        if (serverMap == null || !serverMap.containsKey(fun2)) {
            firstTime = currentTime;
            this.fun = fun2;
            NeoLog.e("map not have！");
            return true;
        } else {
            if (firstTime == 0) {
                firstTime = currentTime;
                this.fun = fun2;
                NeoLog.e("map has，yes！");

                // Drops the cached entry before the refetch, so a failed request cannot later be
                // answered from stale data.
                delKey(fun2);
                return true;
            } else if (firstTime != 0 && currentTime - firstTime >= setTime) {
                // 超过缓存时间，重新存入时间
                firstTime = currentTime;
                this.fun = fun2;
                NeoLog.e("map has，but time >3!:");
                delKey(fun2);
                return true;

            } else if (!this.fun.endsWith(fun2)) {
                NeoLog.e("map has，but key!=，but time <3！");
                return true;
            } else {
                NeoLog.e("map has，and " + (setTime / 1000) + " <3 ！checkList in" + (setTime / 1000) + " seconds!:");
                return false;
            }

        }
    }

    /**
     * Returns early only when serverId, roleId and status are all empty. The callback runs on the
     * background thread, not the UI thread. The plain map is encrypted with secret and iv, and iv
     * + secret is RSA-encrypted with the public key. Both travel with plaintext identifying params
     * to the delete URL.
     */
    public void operateServerData(Activity act, String serverId, String roleId, String status, String opAccount, OperateCallBack operateCallBack) {
        if (TextUtils.isEmpty(serverId) && TextUtils.isEmpty(roleId) && TextUtils.isEmpty(status)) {
            NeoLog.e("serverId or roleId is null!");
            return;
        }

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    long time = Long.valueOf(NeoUtils.getTimes(false));
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("hashValue", NeoUtils.getKeyHash(NeoManager.getInstance().getContext()));
                    map.put("md5Value", NeoUtils.getSignMD5(NeoManager.getInstance().getContext()));
                    map.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    map.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    map.put("account", opAccount);
                    map.put("serverId", serverId);
                    map.put("roleId", roleId);
                    map.put("timestamp", time);
                    map.put("status", status);
                    String json = NeoUtils.getJson(map);
                    // Strips CR and LF from each value so they are single-line strings when
                    // posted.
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    String data = NeoUtils.getData(json, secret, iv).replaceAll("\r\n|\r|\n", "");
                    String key = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");
                    HashMap<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    paramsMap.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    paramsMap.put("account", opAccount);
                    paramsMap.put("serverId", serverId);
                    paramsMap.put("roleId", roleId);
                    String mResult = new HttpResult().dataPost(NeoUrl.getdelUrl(), paramsMap, data, key);

                    NeoLog.i("deleteServerData:" + mResult);
                    JSONObject obj = new JSONObject(mResult);
                    int code = obj.getInt("code");
                    String msg = obj.getString("msg");

                    // Code 0 resets the timeout retry counter. Any other code goes straight to
                    // onError with the server's code and msg, with no retry.
                    if (code == 0) {
                        deleteretryretryTime = 1;
                        operateCallBack.onSuccess();
                        NeoLog.i("deleteServerData success!");
                    } else {
                        NeoLog.i("deleteServerData error!" + code);
                        operateCallBack.onError(code, msg);
                    }

                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    // Only socket timeouts are retried. Every other exception reports
                    // DEL_SERVER_FAILED.
                    deleteretry(act, serverId, roleId, status, opAccount, operateCallBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    operateCallBack.onError(NeoResultCode.DEL_SERVER_FAILED, "operateServerData Exception:" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Counts timeout retries for operateServerData. It starts at 1 and is reset to 1 on success.
     */
    private int deleteretryretryTime = 1;

    /**
     * Runs on the background thread that timed out, sleeps 5000 ms, and re-posts operateServerData
     * on a new background task. Retries happen while the counter is 1 to 5, so there are five
     * retries. On the next timeout the counter is 6, onError(TIME_OUT) is called, and the counter
     * goes to 0 then 1.
     */
    private void deleteretry(Activity act, String serverId, String roleId, String status, String opAccount, OperateCallBack operateCallBack) {

        NeoLog.e("deleteretry Will try again soon");
        try {

            if (deleteretryretryTime < 6) {
                Thread.sleep(1 * 5000);
                operateServerData( act,  serverId,  roleId,  status,  opAccount,   operateCallBack);
                NeoLog.e("deleteretry retryTime :  " + deleteretryretryTime);
            } else {
                deleteretryretryTime = 0;
                operateCallBack.onError(NeoResultCode.TIME_OUT, "operateServerData SocketTimeoutException");
            }
            deleteretryretryTime++;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Callers reach this only after serverMap exists, through a containsKey hit in checkList or
     * after saveList.
     */
    public void delKey(String key2) {
        serverMap.remove(key2);
    }

    public Map<String, String> getServerMap() {
        return serverMap;
    }

    /**
     * saveList creates a map only while this field is null, so a map set here is used as given.
     */
    public void setServerMap(Map<String, String> serverMap) {
        this.serverMap = serverMap;
    }

    public String[] getLvStr() {
        return lvStr;
    }

    public void setLvStr(String[] lvStr) {
        this.lvStr = lvStr;
    }

    public String getSocketDomain() {
        return socketDomain;
    }

    public void setSocketDomain(String socketDomain) {
        this.socketDomain = socketDomain;
    }


    /**
     * The last group parsed from a utc value, where "all" is 0. It is sent as the value in the
     * call and return analytics logs.
     */
    public int groupId = 0;
    private int reCheckLv = 0;

    /**
     * Retries while the counter is 0 to 3, so there are four retries, each after a 1 s sleep on
     * the calling background thread. After that the counter resets and the failure is only logged,
     * with no callback.
     */
    private void reLevelUpHttp(GameData gameData, String json, int code, String msg) {
        NeoLog.i("reproductHttp########");
        if (reCheckLv <= 3) {
            reCheckLv++;
            try {
                NeoLog.i("Thread.sleep will reCheck soon########" + reCheckLv);
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            levelUpHttp(gameData, json);
        } else {
            reCheckLv = 0;
            NeoLog.e("code:" + code + " , msg" + msg);
        }
    }

    /**
     * A getTimes(true) result of 0 counts as a missing timestamp and triggers a retry. Code 0
     * reports onConnectServerSucess. Codes 101 and 104 retry. Other codes only show a toast when
     * "type" is 1. Because "type" is read before code is checked, a response without it throws and
     * goes to the exception retry path.
     */
    private void levelUpHttp(final GameData gameData, String json) {
        NeoLog.i("android levelUpHttp########");
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null UserInfo causes the userInfo.getAccount() calls below to throw, and
                    // the request goes to the generic exception retry.
                    UserInfo userInfo = LoginManager.getInstance().getUserLoginInfo(act);
                    long time = Long.valueOf(NeoUtils.getTimes(true));
                    if (time == 0) {
                        reLevelUpHttp(gameData, json, NeoResultCode.TIME_ERROR, "levelUpHttp timeStamp error:getTimestamp is null");
                        return;
                    }
                    HashMap<String, Object> map = new HashMap<>();

                    map.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    map.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    map.put("hashValue", NeoUtils.getKeyHash(act));
                    map.put("md5Value", NeoUtils.getSignMD5(act));

                    map.put("account", userInfo.getAccount());
                    map.put("serverId", gameData.getServerId());
                    map.put("roleId", gameData.getRoleId());
                    map.put("ext", json);
                    map.put("roleName", gameData.getRoleName());
                    map.put("deviceId", NeoUtils.getDEVICE_ID(act));
                    map.put("timestamp", time);

                    String sjson = NeoUtils.getJson(map);
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    String data = NeoUtils.getData(sjson, secret, iv).replaceAll("\r\n|\r|\n", "");
                    String key = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");

                    HashMap<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    paramsMap.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    paramsMap.put("account", userInfo.getAccount());
                    paramsMap.put("serverId", gameData.getServerId());
                    paramsMap.put("roleId", gameData.getRoleId());
                    paramsMap.put("roleName", gameData.getRoleName());
                    paramsMap.put("deviceId", NeoUtils.getDEVICE_ID(act));


                    String mResult = new HttpResult().dataPost(NeoUrl.addMyServers(), paramsMap, data, key);
                    NeoLog.i("levelUpHttp result:" + mResult);

                    JSONObject obj = new JSONObject(mResult);
                    int code = obj.getInt("code");
                    int showtoast = obj.getInt("type");
                    String msg = obj.getString("msg");
                    if (code == 0) {
                        reCheckLv = 0;
                        connectServerSucess();
                    } else if (code == 101) {
                        reLevelUpHttp(gameData, json, code, "levelUpHttp error code:" + code + " , msg" + msg);
                    } else if (code == 104) {
                        // For code 104, getTimes(true) is called again before the retry builds a
                        // new timestamp.
                        NeoUtils.getTimes(true);
                        reLevelUpHttp(gameData, json, code, "levelUpHttp error code:" + code + " , msg" + msg);
                    } else {
                        if (showtoast == 1) {
                            ToastHelper.toast(act, "code:" + code + " , msg" + msg);
                        }
                    }


                } catch (SocketTimeoutException e) {
                    NeoLog.e("levelUpHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    reLevelUpHttp(gameData, json, NeoResultCode.TIME_OUT, "levelUpHttp SocketTimeoutException:" + e.getMessage());
                } catch (Exception e) {
                    NeoLog.e("levelUpHttp Exception:" + e.getLocalizedMessage());
                    reLevelUpHttp(gameData, json, NeoResultCode.LEVEL_UP_FAILED, "levelUpHttp Exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Counts retries for getMyServerHttp, starting from 0 and reset on success or after giving up.
     */
    private int reCheckMyServer = 0;

    /**
     * Works like reLevelUpHttp, with four 1 s retries. When they are used up, myServersListFail
     * reports the last code and msg.
     */
    private void reGetMyServerHttp(String columns, int code, String msg, String data, String key) {
        NeoLog.i("reproductHttp########");
        if (reCheckMyServer <= 3) {
            reCheckMyServer++;
            try {
                NeoLog.i("Thread.sleep will reCheck soon########" + reCheckMyServer);
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            getMyServerHttp(columns);
        } else {
            reCheckMyServer = 0;
            myServersListFail(code, msg, data, key);
        }
    }

    /**
     * The request is encrypted as in levelUpHttp. On code 0, "data" is decrypted with the same
     * secret and iv and has its line breaks removed. Other codes besides 101 and 104 report the
     * failure at once and show a toast when "type" is 1.
     */
    private void getMyServerHttp(final String columns) {
        NeoLog.i("android getMyServerHttp########");
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserInfo userInfo = LoginManager.getInstance().getUserLoginInfo(act);
                    long time = Long.valueOf(NeoUtils.getTimes(true));
                    if (time == 0) {
                        reGetMyServerHttp(columns, NeoResultCode.TIME_ERROR, "getMyServerHttp timeStamp error:getTimestamp is null", "", "");
                        return;
                    }

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    map.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    map.put("hashValue", NeoUtils.getKeyHash(act));
                    map.put("md5Value", NeoUtils.getSignMD5(act));

                    map.put("account", userInfo.getAccount());
                    map.put("columns", columns);
                    map.put("timestamp", time);
                    String sjson = NeoUtils.getJson(map);
                    String secret = NeoData.getInstance().getSecret().replaceAll("\r\n|\r|\n", "");
                    String iv = NeoData.getInstance().getIv().replaceAll("\r\n|\r|\n", "");
                    String data = NeoUtils.getData(sjson, secret, iv).replaceAll("\r\n|\r|\n", "");
                    String key = NeoUtils.getRSA(iv + secret, NeoData.getInstance().getPublicKey()).replaceAll("\r\n|\r|\n", "");

                    HashMap<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    paramsMap.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    paramsMap.put("account", userInfo.getAccount());
                    paramsMap.put("columns", columns);

                    String mResult = new HttpResult().dataPost(NeoUrl.myServer(), paramsMap, data, key);
                    NeoLog.i("getMyServerHttp result:" + mResult);

                    JSONObject obj = new JSONObject(mResult);
                    int code = obj.getInt("code");
                    int showtoast = obj.getInt("type");
                    String msg = obj.getString("msg");
                    if (code == 0) {
                        reCheckMyServer = 0;
                        String data_ = obj.getString("data");
                        // The response data uses the same secret and iv that encrypted this
                        // request.
                        data_ = NeoUtils.decryptFromBase64(data_, secret, iv).replaceAll("\r\n|\r|\n", "");
                        myServersListSucess(data_);
                    } else if (code == 101) {
                        reGetMyServerHttp(columns, code, "getMyServerHttp error code:" + code + " , msg" + msg, data, key);
                    } else if (code == 104) {
                        NeoUtils.getTimes(true);
                        reGetMyServerHttp(columns, code, "getMyServerHttp error code:" + code + " , msg" + msg, data, key);
                    } else {
                        myServersListFail(code, msg, data, key);

                        if (showtoast == 1) {
                            ToastHelper.toast(act, "code:" + code + " , msg" + msg);
                        }
                    }


                } catch (SocketTimeoutException e) {
                    NeoLog.e("getMyServerHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    reGetMyServerHttp(columns, NeoResultCode.TIME_OUT, "getMyServerHttp SocketTimeoutException:" + e.getMessage(), "", "");
                } catch (Exception e) {
                    NeoLog.e("getMyServerHttp Exception:" + e.getLocalizedMessage());
                    reGetMyServerHttp(columns, NeoResultCode.MY_SERVER_FAILED, "getMyServerHttp Exception:" + e.getMessage(), "", "");
                }

            }
        });
    }

    /**
     * Counts retries for getServerHttp, starting from 0 and reset on code 0 or after giving up.
     */
    private int reCheckServer = 0;

    /**
     * Four retries, each after a 1 s sleep on the background thread, reusing the same cache key.
     * After that serversListFail reports the last code and msg.
     */
    private void reServerHttp(String serverId, final String utcIdentifier, String type, final String pageNum, final String limit, final String columns, final int code, final String msg, final String key) {
        NeoLog.i("reproductHttp########");
        if (reCheckServer <= 3) {
            reCheckServer++;
            try {
                NeoLog.i("Thread.sleep will reCheck soon########" + reCheckServer);
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                NeoLog.e("Thread.sleep InterruptedException" + e.getLocalizedMessage());
            }
            getServerHttp(serverId, utcIdentifier, type, pageNum, limit, columns, key);
        } else {
            reCheckServer = 0;
            serversListFail(code, msg);
        }
    }

    /**
     * A plain GET with no payload encryption. A missing login still sends the request with account
     * "". Only code 101 and exceptions are retried. Any other non-zero code reports a failure.
     */
    private void getServerHttp(final String serverId, final String utcIdentifier, final String type, final String pageNum, final String limit, final String columns, final String key) {
        NeoLog.i("android getServerHttp########");
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Login lookup errors are caught on their own so the server list can still
                    // load without an account.
                    UserInfo userInfo = null;
                    try {
                        userInfo = LoginManager.getInstance().getUserLoginInfo(act);
                    } catch (Exception e) {
                        NeoLog.e("android getServerHttp#######info Exception:" + e.getMessage());
                    }
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("opId", Integer.valueOf(NeoData.getInstance().getOpId()));
                    map.put("gameId", Integer.valueOf(NeoData.getInstance().getGameId()));
                    map.put("hashValue", NeoUtils.getKeyHash(act));
                    map.put("md5Value", NeoUtils.getSignMD5(act));
                    if (userInfo != null) {
                        map.put("account", userInfo.getAccount());
                    } else {

                        map.put("account", "");
                    }

                    map.put("serverId", serverId);
                    map.put("utcIdentifier", utcIdentifier);
                    map.put("columns", columns);
                    map.put("type", type);
                    map.put("pageNum", pageNum);
                    map.put("limit", limit);
                    map.put("isTest", InitManager.getInstance().getIsMTest());
                    map.put("version", InitManager.getInstance().getgVersion());

                    String result = new HttpResult().doGet(NeoUrl.serverList(), map);
                    NeoLog.i("getServerHttp result:" + result);
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    String msg = obj.getString("msg");
                    if (code == 0) { // 获取服务器列表还是要判断的，因为要判断状态码
                        reCheckServer = 0;
                        int status = obj.getInt("game_status");
                        // game_status 0 only shows a toast and returns, so the caller gets neither
                        // success nor failure and nothing is cached. A missing game_status throws
                        // and goes to the retry path.
                        if (status == 0) {
                            NeoLog.i("status:The game is under maintenance, please try later！");
                            ToastHelper.toast(act, "The game is under maintenance, please try later!");
                            return;
                        }

                        // Only requests for a specific server check server status and open time.
                        // List requests go straight to success.
                        if (!TextUtils.isEmpty(serverId)) {
                            JSONArray data = obj.getJSONArray("data");
                            if (data.length() == 0) { // 0 server
                                serverListSuccess(result, key, utcIdentifier, limit, serverId);
                                return;
                            }
                            JSONObject data_ = data.getJSONObject(0);
                            int s = data_.getInt("status");
                            // Status 4 also ends with only a toast and no callback.
                            if (s == 4) { // server status
                                NeoLog.i("status:The server is under maintenance and the server is not opened!");
                                ToastHelper.toast(act, "The server is under maintenance and the server is not opened!");
                                return;
                            }
                            long first_opentime = data_.getLong("first_opentime");
                            // A first_opentime of 0 skips the countdown check.
                            if (first_opentime == 0) {
                                serverListSuccess(result, key, utcIdentifier, limit, serverId);
                                return;
                            } else {
                                long nowTime = NeoUtils.getTimes(false);
                                // Open and current times are compared in the same unit. The
                                // breakdown below treats the difference as seconds.
                                long dTime = first_opentime - nowTime;
                                if (dTime > 0) {
                                    // For example, dTime 93784 gives 1 day, with remainder 7384
                                    // giving 2 hours, and remainder 184 giving 3 minutes, so the
                                    // toast reads "1 d 2 h 3 min".
                                    double countTime_day = Math.floor((dTime / (86400)));
                                    double countTime_hour = Math.floor(((dTime % 86400) / 3600));
                                    double countTime_minute = Math.floor(((dTime % 86400) % 3600) / 60);
                                    if (countTime_hour < 1) {
                                        countTime_hour = 0;
                                    }
                                    if (countTime_minute < 1) {
                                        countTime_minute = 0;
                                    }
                                    if (countTime_day < 1) {
                                        countTime_day = 0;
                                    }
                                    String timehour_min = "Server opens in %d d %d h %d min";
                                    String notice = String.format(timehour_min, (int) countTime_day, (int) countTime_hour, (int) countTime_minute);
                                    ToastHelper.toast(act, notice);
                                    return;
                                }
                                // A first_opentime that has already passed is treated as an open
                                // server.
                                serverListSuccess(result, key, utcIdentifier, limit, serverId);
                            }
                            return;
                        } else {
                            serverListSuccess(result, key, utcIdentifier, limit, serverId);
                        }
                    } else if (code == 101) {
                        // Only code 101 is retried here. Code 104 has no special handling in this
                        // method and falls to serversListFail.
                        reServerHttp(serverId, utcIdentifier, type, pageNum, limit, columns, code, "getServerHttp error code:" + code + " , msg" + msg, key);
                    } else {
                        serversListFail(code, msg);
                    }


                } catch (SocketTimeoutException e) {
                    NeoLog.e("getServerHttp SocketTimeoutException:" + e.getLocalizedMessage());
                    reServerHttp(serverId, utcIdentifier, type, pageNum, limit, columns, NeoResultCode.TIME_OUT, "getServerHttp SocketTimeoutException:" + e.getMessage(), key);

                } catch (Exception e) {
                    NeoLog.e("getServerHttp Exception:" + e.getLocalizedMessage());
                    reServerHttp(serverId, utcIdentifier, type, pageNum, limit, columns, NeoResultCode.SERVER_INFO_FAILED, "getServerHttp Exception:" + e.getMessage(), key);
                }

            }
        });
    }


}
