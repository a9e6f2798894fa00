/*
 * Fires the daily word alarm with no activity running and checks the posted notification, the
 * count it stores, the next alarm and where tapping leads. The prefs, alarm and firing helpers
 * come from NotificationScheduleTest.
 */
package com.norvotix.base.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;

import com.norvotix.base.MainActivity;
import com.norvotix.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmTest {

    @Test
    public void firedAlarmPostsAShippedWordThatOpensTheHub() throws Exception {
        // The app is not running: the alarm starts it.
        NotificationScheduleTest.prefs().edit().putString("uLangCode", "en").commit();
        Notification n = NotificationScheduleTest.fire(1, 30000);

        // A beginner word of FELData.db's Notifications table: its Italian or its English side.
        List<String> words = Arrays.asList("il cane", "dog", "la mela", "apple");
        String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        // The word follows ": " in the title; if that is missing, indexOf gives -1, substring
        // starts at 1, and the containment check fails with the title as its message.
        String word = title.substring(title.indexOf(": ") + 2);
        assertTrue(title, words.contains(word));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.notification_word_text, "\"" + word + "\""),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // No offer without a promotion.
        assertNull(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));

        // Counted, and the next one comes a day later.
        assertEquals(1, NotificationScheduleTest.prefs().getInt("notificationCount", 0));
        // The 60000 ms slack covers time spent between scheduling and this check.
        assertTrue(NotificationScheduleTest.alarms().peekNextScheduledAlarm().triggerAtTime
                > System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS - 60000);

        // Sending the content intent and idling lets the start it causes be recorded.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Either side of the dog pair maps to word id 1101, the apple pair to 2101.
        assertEquals(word.equals("il cane") || word.equals("dog") ? 1101 : 2101, opened.getIntExtra("wid", 0));
    }
}
