/*
 * Sticky background service whose own thread polls the SPHelper store once a minute. A stored push
 * record is shown through NotificationHelper and then removed once its scheduled second is up to
 * 30 minutes past. Records more than 30 minutes overdue are removed unshown, and future ones wait
 * for a later pass. SPHelper.init runs before the thread starts because the thread reads the store
 * immediately.
 */
package com.fenlevo.neosdk.base.push;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenlevo.neosdk.base.baseutils.NeoLog;

import java.util.Map;

import org.json.JSONObject;

public class PollingService extends Service {

    public static final String ACTION = "com.fenlevo.neosdk.base.push.PollingService";
    /**
     * The product is 60000 ms, one minute between passes, so a due record is noticed within about
     * a minute.
     */
    private static final int CHECK_TICK = 1*1000*60;
    private PollingThread m_notifyThread = null;

    @Override
    public void onCreate() {
        try {
            SPHelper.init(getApplication());
            m_notifyThread = new PollingThread();
            m_notifyThread.start();
            NeoLog.i("PollingService onCreate...");
        }catch(Exception e) {
            NeoLog.e("PollingService onCreate Exception:"+e.getLocalizedMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NeoLog.i("PollingService onStartCommand...");
        // START_STICKY lets the system recreate the service after it is killed, and onCreate then
        // starts a new polling thread.
        return Service.START_STICKY;
    }



    /**
     * The notification id comes from the record key's hash code, so different records normally
     * show as separate notifications.
     */
    public void showNotification(int notifyId, String className, String strTitle, String strMsg) {
        NeoLog.e("notifyId:" + notifyId + " , strTitle:" + strTitle + " ,strMsg:" + strMsg);
        Notification.Builder notification = NotificationHelper.getInstance(this).getNotification(this,className,strTitle, strMsg);
        NotificationHelper.getInstance(this).notify(notifyId, notification);
    }

    @Override
    public void onDestroy() {
        NeoLog.i("PollingService onDestroy...");
        if (m_notifyThread != null) {
            // Interrupting either breaks the sleep with InterruptedException or stops the loop at
            // its next check.
            m_notifyThread.interrupt();
        }
        super.onDestroy();
    }


    class PollingThread extends Thread {
        @Override
        public void run() {
            NeoLog.i("PollingThread run!" + SPHelper.hasData());
            while (!isInterrupted()) {
                try {
                    if (SPHelper.hasData()) {
                        Map<String, ?> data = SPHelper.getAll();
                        for (Map.Entry<String, ?> entry : data.entrySet()) {
                            try {
                                String ts = System.currentTimeMillis() / 1000 + "";
                                JSONObject jsonObject = new JSONObject(entry.getValue().toString());
                                int data_type = jsonObject.getInt("data");
                                String title = jsonObject.getString("tiltle");
                                String message = jsonObject.getString("msg");
                                String className = jsonObject.getString("packagename");
                                long timer = jsonObject.getLong("time");
                                if (!TextUtils.isEmpty(ts)) {
                                    // Worked example with a record scheduled for 1000: at 1600
                                    // tempTime is -600, so it is shown and removed; at 3000 it is
                                    // -2000, so it is removed unshown; at exactly -1800 neither
                                    // branch runs, and the record is deleted on the next pass.
                                    long tempTime = timer - Long.valueOf(ts);
                                    // due within the last 30 minutes: show; older: drop
                                    if (tempTime <= 0 && tempTime > -1800) {
                                        showNotification(entry.getKey().hashCode(), className, title, message);
                                        SPHelper.remove(entry.getKey());
                                        NeoLog.i("push message!");
                                    } else if (tempTime < -1800) {
                                        SPHelper.remove(entry.getKey());
                                        NeoLog.i("deletsPreferences message!");
                                    }
                                }
                            } catch (Exception e) {
                                // A record that fails to parse stays in storage and is retried on
                                // every pass.
                                e.printStackTrace();
                            }

                        }

                    }
                    NeoLog.d("PollingService sleep...");
                    sleep(CHECK_TICK);
                } catch (InterruptedException e) {
                    // An interrupt during sleep ends the thread.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
