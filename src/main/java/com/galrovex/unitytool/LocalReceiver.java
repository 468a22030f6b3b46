/*
 * Turns each received broadcast into a notification whose text comes from the "title" and
 * "content" extras, and tapping it sends a "UNITY_NOTIFRECEIVE" broadcast to ClickReceiver. The
 * static counter lastId gives each post its id and advances afterwards. ClearNotifications counts
 * that same value back down to 0, cancelling each id, and then resets it.
 */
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

public class LocalReceiver extends BroadcastReceiver {
    // 用于生成通知的Id
    private static int lastId = 0;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent clickIntent = new Intent(context, ClickReceiver.class);
        clickIntent.setAction("UNITY_NOTIFRECEIVE");
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
        Bundle extras = intent.getExtras();
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle((String)extras.get("title"))
                .setContentText((String)extras.get("content"))
                .setSmallIcon(context.getResources().getIdentifier("app_icon","drawable",context.getPackageName()))//设置图标
                .setContentIntent(clickPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);//获取通知管理器对象


        // From Android 8.0 a notification needs a channel, and the package name is used as its id;
        // creating a channel that already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = context.getPackageName();
            builder.setChannelId(id);
            NotificationChannel channel = new NotificationChannel(id, "默认通知", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        } 
        Notification notification = builder.build();
        //发送通知
        manager.notify(lastId, notification);
        // Advancing after notify keeps lastId one above the most recent id posted.
        lastId++;
    }
    /**
     * The manager comes from UnityPlayer.currentActivity, so that activity must be set when this
     * runs.
     */
    public  static  void  ClearNotifications(){
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counting down from lastId reaches every id posted since the last reset; after three
        // posts lastId is 3, and ids 3, 2, 1 and 0 are cancelled.
        int id = lastId;
        while (id >= 0) {
            notificationManager.cancel(id);
            id--;
        }
        lastId = 0;
    }
}
