/*
 * Registers the "default" notification channel on Android 8+ and builds notifications that open a
 * named activity class when tapped. It does this through one lazily created singleton that wraps
 * the context first passed in. PollingService calls getNotification and then notify. notify
 * ignores a null builder, so a class that cannot be loaded results in nothing being shown rather
 * than an error.
 */
package com.fenlevo.neosdk.base.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import androidx.core.app.NotificationManagerCompat;

import com.fenlevo.neosdk.base.baseutils.NeoLog;

public class NotificationHelper extends ContextWrapper {

    /**
     * The first context given to getInstance is wrapped for the rest of the process, and contexts
     * passed on later calls are ignored.
     */
    private static NotificationHelper mNotificationHelper;

    public static NotificationHelper getInstance(Context context){
        if(mNotificationHelper == null){
            mNotificationHelper = new NotificationHelper(context);
        }
        return mNotificationHelper;
    }

    private NotificationManager mNotificationManager;

    /**
     * notification channel
     */
    public static final String CHANNEL_ID = "default";
    private static final String CHANNEL_NAME = "Default Channel";
    private static final String CHANNEL_DESCRIPTION = "this is default channel!";
    private NotificationChannel mNotificationChannel;

    /**
     * Creating a channel whose id already exists just updates its name and description, so
     * repeated construction does no harm.
     */
    private NotificationHelper(Context context) {
        super(context);

        // create android channel
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationChannel.setDescription(CHANNEL_DESCRIPTION);

            getNotificationManager().createNotificationChannel(mNotificationChannel);

        }
    }

    /**
     * Returns null when classname, a fully qualified class name, cannot be loaded, and callers
     * must pass that null on to notify, which skips it.
     */
    public Notification.Builder getNotification(Context context,String classname,String strTitle, String strMsg) {
        /*
        @strMsg = 内容 ; @strTitle = 标题
         */
        Notification.Builder builder = null;
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID);
        }else{
            // Before Android 8 there are no channels, so the priority is set on the builder
            // instead.
            builder = new Notification.Builder(this);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        Class msgRec = null;
        try {
            msgRec = Class.forName(classname);
        } catch (Exception cne) {
            NeoLog.e("ClassNotFoundException,ignore it,catched"+cne.getLocalizedMessage());
            return null;
        }
        if (null==msgRec) {
            return null;
        }
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setComponent(new ComponentName(this,  msgRec));
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
        // and RESET_TASK_IF_NEEDED brings an existing task of the app forward.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        // 设置通知标题
        builder.setContentTitle(strTitle);
        // 设置通知内容
        builder.setContentText(strMsg);
        // 设置通知小ICON
        builder.setSmallIcon(context.getResources().getIdentifier("app_icon", "drawable",context.getPackageName()));
        builder.setFullScreenIntent(null, true);
        builder.setAutoCancel(true);
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            // Public visibility shows the full title and text on the lock screen.
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return builder;
    }

    public void notify(int id, Notification.Builder notification) {
        if (null!=notification && null!=getNotificationManager()) {
            getNotificationManager().notify(id, notification.build());
        }
    }

    /**
     * Reports true below KitKat, where the setting is not checked, and otherwise reports the
     * user's per-app notification setting.
     */
    public boolean getNotificationsEnabled(Activity activity){
        boolean result = true;
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            if(NotificationManagerCompat.from(activity).areNotificationsEnabled()){
                result = true;
            }else{
                result = false;
            }
        }
        return result;
    }

    /**
     * The NotificationManager is looked up once and cached in mNotificationManager.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }



}
