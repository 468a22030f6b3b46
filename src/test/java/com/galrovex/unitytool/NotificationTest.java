/*
 * Checks MainActivity's notification methods against Robolectric's alarm and notification shadows.
 * ShowNotification schedules an alarm, and the notification appears only after that alarm is fired
 * by hand and the main looper is idled. Each test therefore schedules, fires and idles, then
 * inspects what the notification manager holds.
 */
package com.galrovex.unitytool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import cn.galrovex.basic.GalroVexTestSupport;
import cn.galrovex.basic.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends GalroVexTestSupport {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void alarmPostsTheNotificationAndItsTapOpensTheApp() throws Exception {
        // Taken before scheduling, so the trigger time must fall within 5 s of now plus the 60 s
        // delay, i.e. now + 60,000 ms.
        long now = System.currentTimeMillis();
        startGame().ShowNotification("Daily reward", "Come back", 60, 7, false, 0);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60_000) < 5_000);
        // Firing delivers the alarm's PendingIntent; the idle then lets main-looper work it
        // triggers run before the notification is read.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon must be the drawable named app_icon, looked up by name in the app's own
        // package.
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()),
                notification.getSmallIcon().getResId());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // NEW_TASK must be set on the opened intent, as Android requires for starting an activity
        // from outside an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void reschedulingAnIdShowsTheNewText() {
        MainActivity game = startGame();
        game.ShowNotification("old", "old body", 60, 3, false, 0);
        // Same id 3 twice: the alarm then fired must show the second title and text.
        game.ShowNotification("new", "new body", 60, 3, false, 0);

        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("new", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("new body", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void negativeDelayThrowsAndSchedulesNothing() {
        try {
            startGame().ShowNotification("t", "b", -1, 1, false, 0);
            // Reached only if no exception was thrown; an AssertionError is not caught by the
            // IllegalArgumentException handler, so the test fails.
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException expected) {
            // The throw must come before any alarm is set.
            assertTrue(alarms().getScheduledAlarms().isEmpty());
        }
    }

    @Test
    public void repeatingNotificationRepeatsEveryGivenSeconds() {
        startGame().ShowNotification("t", "b", 0, 1, true, 3600);

        // The repeat interval is given in seconds, so 3600 becomes 3,600,000 ms.
        assertEquals(3_600_000L, alarms().getNextScheduledAlarm().interval);
    }

    @Test
    public void clearRemovesEveryPostedNotification() {
        MainActivity game = startGame();
        game.ShowNotification("one", "b", 0, 1, false, 0);
        game.ShowNotification("two", "b", 0, 2, false, 0);
        // Fires both scheduled alarms, ids 1 and 2, so two notifications are posted before
        // clearing.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarms().fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, notifications().getAllNotifications().size());

        game.ClearNotifications();

        assertEquals(0, notifications().getAllNotifications().size());
    }

    @Test
    public void notificationSettingsAreReadAndOpened() {
        MainActivity game = startGame();
        assertTrue(game.NotificationEnable());
        // NotificationEnable follows the manager's enabled flag, which starts true in the shadow.
        notifications().setNotificationsEnabled(false);
        assertFalse(game.NotificationEnable());

        // RequestNotify must start the app notification settings screen, carrying this package
        // name.
        game.RequestNotify();

        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
