/*
 * Receives Firebase Cloud Messaging callbacks. When an incoming message carries a notification
 * payload, it posts a system notification whose tap opens the app's launcher activity. When a new
 * registration token arrives, it stores the token in the NotificationUtil singleton. Posted
 * notifications use NotificationHelper.CHANNEL_ID, and that channel is registered on Android 8+
 * when NotificationHelper is first constructed.
 */
package com.fenlevo.neosdk.base.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenlevo.neosdk.base.baseutils.NeoLog;

public class NeoMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        NeoLog.d("From: " + remoteMessage.getFrom());


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            NeoLog.d("Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Only the notification payload's title and body are used, so a message without a
            // notification payload posts nothing.
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String title, String content) {
        /*
        @content = 内容 ; @title = 标题
         */
        NeoLog.d("sendNotification");
        PackageManager manager = this.getPackageManager();
        // The name returned here is the package searched for the "app_icon" drawable used as the
        // small icon.
        String base = manager.getNameForUid(Binder.getCallingUid());
        Class msgRec = null;
        try {
            // getLaunchIntentForPackage can return null, and the resulting exception lands in the
            // broad catch below, leaving msgRec null so that no notification is posted.
            msgRec = Class.forName(manager.getLaunchIntentForPackage(getPackageName()).getComponent().getClassName());
        } catch (Exception cne) {
            NeoLog.e("ClassNotFoundException,ignore it,catched");
        }
        if (null==msgRec) {
            return;
        }
        Intent intent = new Intent(this, msgRec);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT lets the tap intent fire once, and FLAG_ONE_SHOT |
        // FLAG_IMMUTABLE also satisfies the mutability flag that newer Android versions demand.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(getResources().getIdentifier("app_icon", "drawable", base))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new push replaces the previously shown one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onDeletedMessages() {
        NeoLog.d("onDeletedMessages!!!!");
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String s) {
        NeoLog.d("Refreshed token: " + s);

        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String token) {
        try {
            NeoLog.e("token:" + token);
            // The token is kept only in memory, and setFireBaseTokenId turns a null token into the
            // text "null".
            NotificationUtil.getInstance().setFireBaseTokenId(token);
        } catch (Exception o) {
            o.printStackTrace();
        }
    }
}
