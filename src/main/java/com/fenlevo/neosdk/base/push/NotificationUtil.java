/*
 * Keeps the Firebase token in a process-wide singleton and stores scheduled local pushes as JSON
 * records through SPHelper, where PollingService later reads them. savePushData runs on a worker
 * thread and asks NeoUtils.getTimestamp for a reference time in seconds. It aligns that time to
 * midnight of the day in the given hour offset and adds the requested seconds of the day. It then
 * saves one record, two weekly records or fourteen daily ones.
 */
package com.fenlevo.neosdk.base.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.text.TextUtils;

import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.ResUtil;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ThreadUtil;
import com.fenlevo.neosdk.callback.InfoCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
    private static NotificationUtil notificationUtil;
    /**
     * Holds "-1" until onNewToken supplies a real token.
     */
    private String fireBaseTokenId = "-1";

    public static NotificationUtil getInstance() {
        if (null == notificationUtil) {
            notificationUtil = new NotificationUtil();
        }
        return notificationUtil;
    }

    public String getFireBaseTokenId(){
        return "" + fireBaseTokenId;
    }

    public void setFireBaseTokenId(String fireBaseTokenId){
        this.fireBaseTokenId = "" + fireBaseTokenId;
    }

    /**
     * for andriod 8.0 and up ,created channel
     */
    public void createNotificationChannel(Activity activity) {
        NeoLog.i("createNotificationChannel");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = ResUtil.getInstance(activity).getString("app_name");
            String description = ResUtil.getInstance(activity).getString("app_name");
            NotificationChannel channel = new NotificationChannel(activity.getPackageName(), name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);

            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * time is seconds after local midnight and UTC is an hour offset. The records are written
     * later, in the timestamp callback on a worker thread, so synchronized covers only the
     * scheduling of that work and not the saves.
     */
    public synchronized void  savePushData(Activity activity, int pushtype, String title, String content, final long time, final int UTC, final int dataType,String packagename){
        // dataType 1: daily for 14 days, 2: weekly for 2 weeks, otherwise a single push
        NeoLog.d("savePushData msg:" + content + " ,time: " + time);
        if (dataType == 1) {
            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NeoUtils.getTimestamp(false, new InfoCallBack() {
                            @Override
                            public void onTimeSucces(String str) {
                                if (!TextUtils.isEmpty(str)) {
                                    long defaultTime = Long.valueOf(str);
                                    // Worked example with UTC 8, defaultTime 100000 and time 3600:
                                    // 128800 minus 128800 % 86400 (42400) gives 86400; subtracting
                                    // 28800 gives 57600, the epoch second of local midnight, and
                                    // adding 3600 gives 61200, which is 01:00 local time.
                                    long curLong = (UTC * 60 * 60 + defaultTime) - (UTC * 60 * 60 + defaultTime) % 86400 - UTC * 60 * 60 + time;
                                    // If today's slot is already more than 30 minutes past,
                                    // PollingService deletes the first record without showing it,
                                    // so the 14 records can yield only 13 notifications.
                                    for (int i = 0; i < 14; i++) {
                                        long daycurLong = curLong;
                                        if (i != 0) {
                                            // i is below 14, so the int product stays at most
                                            // 1123200 and cannot overflow.
                                            daycurLong += i * 24 * 60 * 60;
                                        }
                                        String json = getPushJson(packagename,pushtype, title, content, daycurLong, dataType);
                                        // Appending i to the millisecond clock keeps the keys
                                        // written within one loop distinct even when the clock
                                        // does not advance between iterations.
                                        SPHelper.save("" + System.currentTimeMillis() + i, json);
                                    }
                                }

                            }

                            @Override
                            public void onIPSucces(String str) {

                            }
                        });
                    } catch (Exception e) {
                        NeoLog.w("savePushData:Exception:" +e.getLocalizedMessage());
                    }
                }
            });
        } else if (dataType == 2) {
            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NeoUtils.getTimestamp(false, new InfoCallBack() {
                            @Override
                            public void onTimeSucces(String str) {
                                if (!TextUtils.isEmpty(str)) {
                                    long defaultTime = Long.valueOf(str);
                                    long curLong = (UTC * 60 * 60 + defaultTime) - (UTC * 60 * 60 + defaultTime) % 86400 - UTC * 60 * 60 + time;
                                    for (int i = 0; i < 2; i++) {
                                        long daycurLong = curLong;
                                        if (i != 0) {
                                            // The second record falls exactly 7 days after the
                                            // first, and the 86400L literal makes the product a
                                            // long.
                                            daycurLong += i * 7 * 86400L;
                                        }
                                        String json = getPushJson(packagename,pushtype, title, content, daycurLong, dataType);
                                        SPHelper.save("" + System.currentTimeMillis() + i, json);
                                    }
                                }

                            }

                            @Override
                            public void onIPSucces(String str) {

                            }
                        });
                    } catch (Exception e) {
                        NeoLog.w("savePushData:Exception:" + e.getLocalizedMessage());

                    }
                }
            });
        } else {
            ThreadUtil.runInSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NeoUtils.getTimestamp(false, new InfoCallBack() {
                            @Override
                            public void onTimeSucces(String str) {
                                if (!TextUtils.isEmpty(str)) {
                                    long defaultTime = Long.valueOf(str);
                                    long curLong = (UTC * 60 * 60 + defaultTime) - (defaultTime + UTC * 60 * 60) % 86400 - UTC * 60 * 60 + time;
                                    String json = getPushJson(packagename,pushtype, title, content, curLong, dataType);
                                    // A single record needs no index suffix on its key.
                                    SPHelper.save("" + System.currentTimeMillis(), json);
                                }
                            }

                            @Override
                            public void onIPSucces(String str) {

                            }
                        });
                    } catch (Exception e) {
                        NeoLog.w("savePushData:Exception:" + e.getLocalizedMessage());
                    }
                }
            });
        }
        // This logs as soon as the work is queued, before any record has been saved.
        NeoLog.i("savePushData end:"+dataType);
    }

    /**
     * The keys "tiltle", "msg", "time", "data" and "packagename" must match the names
     * PollingService reads; className is stored under "packagename" and is used there as the
     * activity class to open.
     */
    private String getPushJson(String className,int pushtype, String strTiltle, String strMsg, long timer, int dataType) {
        JSONObject object = new JSONObject();
        try {

            object.put("type", "" + (pushtype));
            object.put("tiltle", strTiltle);
            object.put("msg", strMsg);
            object.put("time", timer);
            object.put("data", dataType);
            object.put("packagename", className);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private interface DataSaveCallBack {
        public void onSuccess(final long delayTime);

    }

}
