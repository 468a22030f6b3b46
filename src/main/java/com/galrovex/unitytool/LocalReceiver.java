package com.galrovex.unitytool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.unity3d.player.UnityPlayer;

/**
 * Posts a notification each time a scheduled alarm broadcast arrives, using the "title" and
 * "content" extras that ShowNotification attaches.
 */
public class LocalReceiver extends BroadcastReceiver {
    // 用于生成通知的Id
    private static int m_nLastID = 0;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent cIntent = new Intent(context, ClickReceiver.class);
        cIntent.setAction("UNITY_NOTIFRECEIVE");
        // Request code 0 and flags 0 give every notification the same click PendingIntent, which
        // carries no extras.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, cIntent, 0);
        Bundle extras = intent.getExtras();
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle((String)extras.get("title"))
                .setContentText((String)extras.get("content"))
                .setSmallIcon(context.getResources().getIdentifier("app_icon","drawable",context.getPackageName()))//设置图标
                .setContentIntent(pi)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);//获取通知管理器对象


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The package name serves as the channel id, so every notification shares one channel,
            // registered again on each receive.
            String id = context.getPackageName();
            builder.setChannelId(id);
            NotificationChannel mChannel = new NotificationChannel(id, "默认通知", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mChannel);
        } 
        Notification notification = builder.build();
        //发送通知
        manager.notify(m_nLastID, notification);
        // Each notification gets the next id so it does not replace the one shown before; the
        // count is static and starts again at 0 in a new process.
        m_nLastID++;
    }
    /**
     * Cancels every id from the current counter down to 0 inclusive, then restarts numbering at 0.
     */
    public  static  void  ClearNotifications(){
        NotificationManager localNotificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = m_nLastID;
        while (id >= 0) {
            localNotificationManager.cancel(id);
            id--;
        }
        m_nLastID = 0;
    }
}
