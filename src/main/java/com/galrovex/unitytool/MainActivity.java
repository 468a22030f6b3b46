/*
 * Public methods on the Unity player activity handle local notifications. The permission check and
 * request go to NotificationsUtils. ShowNotification sets an alarm that later delivers the title
 * and body to LocalReceiver, which posts the notification. The AlarmManager call is chosen by
 * platform level and by whether the reminder repeats. ClearNotifications only cancels
 * notifications that have already been posted, not pending alarms.
 */
package com.galrovex.unitytool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    
    public boolean NotificationEnable() {
        return NotificationsUtils.isNotificationEnabled(this);
    }

    public void RequestNotify(){
        NotificationsUtils.requestNotify(this);
    }

    /// 设置创建本地推送提醒
    /// pDelaySecond 延时时间（时间为单位秒） 不能小于0
    /// pNotificatorID 推送通知标识ID
    public void ShowNotification(String pTitle, String pBody, int pDelaySecond, int pNotificatorID, boolean pRepeat, int pRDelay)  throws IllegalArgumentException
    {
        // The check runs before any intent or alarm is built, so a negative delay schedules
        // nothing.
        if (pDelaySecond < 0){
            throw new IllegalArgumentException("The param: pDelaySecond < 0");
        }
        
        // An intent with the same component and action, plus the same request code, yields the
        // same PendingIntent, so a new alarm for an ID replaces the one pending.
        Intent intent = new Intent(MainActivity.this, LocalReceiver.class);

        intent.putExtra("title", pTitle);
        intent.putExtra("content", pBody);
        intent.setAction("UNITY_NOTIFICATOR");
        
        // 以pNotificatorID作为请求码，FLAG_UPDATE_CURRENT让同一ID的新标题和内容替换旧的
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, pNotificatorID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // 设置延迟时间
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, pDelaySecond);
        // Wall-clock now plus the delay: a delay of 30 gives a trigger 30000 ms from now.
        // RTC_WAKEUP wakes the device at that time.
        long triggerAtMillis = calendar.getTimeInMillis();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // 23以上
            if(pRepeat){
                // pRDelay is in seconds, so 60 becomes a 60000 ms interval; every level uses this
                // same repeating call.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, pRDelay * 1000L, pendingIntent);
            }else {
                // A one-shot alarm at the exact time that still fires while the device idles.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // 19 - 23
            if(pRepeat){
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, pRDelay * 1000L, pendingIntent);
            }else{
                // From level 19 plain set may be deferred, so setExact keeps the trigger time.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }
        }else{
            // 19 以下
            if (pRepeat){
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, pRDelay * 1000L, pendingIntent);
            }else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }
        }
    }
    
    public void ClearNotifications()  {
        // The cancel range comes from LocalReceiver's static counter, so it covers only
        // notifications posted by this process.
        LocalReceiver.ClearNotifications();
    }
    
}
