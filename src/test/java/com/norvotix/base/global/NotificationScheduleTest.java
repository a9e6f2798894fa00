/*
 * Holds the helpers the notification tests share and checks that starting the hub schedules a
 * single alarm one day ahead. prefs() and alarms() reach the app's preferences file and alarm
 * manager; fire() delivers the alarm and polls the notification manager until the notification
 * with the given id appears or time runs out.
 */
package com.norvotix.base.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;

import com.norvotix.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationScheduleTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Fires the scheduled alarm (or, with none, what it would send) and runs the main looper while the word is
     * picked, for up to waitMs.
     */
    static Notification fire(int id, long waitMs) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cancelled so the poll finds only what this firing posts.
        nm.cancelAll();
        // With an alarm pending it is fired; with none, as after the last one, the receiver is
        // sent a broadcast directly.
        if (alarms().peekNextScheduledAlarm() != null)
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        else
            app.sendBroadcast(new android.content.Intent(app, Notifications.NotificationAlarm.class));
        long end = System.currentTimeMillis() + waitMs;
        // Each pass runs 50 ms of looper time and sleeps 10 ms of real time for off-thread work;
        // after the deadline the result may be null.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        } while (shadowOf(nm).getNotification(id) == null && System.currentTimeMillis() < end);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void hubStartSchedulesTheWordOfTheDayForTomorrow() {
        prefs().edit().putString("uLangCode", "en").putBoolean("ivid", true).commit();
        long before = System.currentTimeMillis();
        // create() alone is enough for the hub to schedule the alarm.
        Robolectric.buildActivity(MainActivity.class).create();

        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The trigger must fall exactly one day after some moment within the create call, bounded
        // by the times taken before and after.
        assertTrue(alarm.triggerAtTime >= before + DateUtils.DAY_IN_MILLIS
                && alarm.triggerAtTime <= System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        assertEquals(Notifications.NotificationAlarm.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
