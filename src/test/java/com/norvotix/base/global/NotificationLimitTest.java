package com.norvotix.base.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationLimitTest {

    @Test
    public void weeklyAfterSevenThenNoneAfterFourteen() throws Exception {
        // Starting at 6 makes the first fire below the 7th notification.
        NotificationScheduleTest.prefs().edit().putString("uLangCode", "en").putInt("notificationCount", 6).commit();

        // The 7th to the 13th come a week apart.
        for (int count = 7; count <= 13; count++) {
            // Each fire uses up the scheduled alarm, which schedules the following one.
            assertNotNull(NotificationScheduleTest.fire(1, 30000));
            assertEquals(count, NotificationScheduleTest.prefs().getInt("notificationCount", 0));
            assertTrue(NotificationScheduleTest.alarms().peekNextScheduledAlarm().triggerAtTime
                    > System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS - 60000);
        }
        // The 14th is the last: no alarm after it, and the opt-out is set.
        assertNotNull(NotificationScheduleTest.fire(1, 30000));
        assertTrue(NotificationScheduleTest.alarms().getScheduledAlarms().isEmpty());
        assertTrue(NotificationScheduleTest.prefs().getBoolean("notificationOptout", false));
        // Opted out, a late alarm shows nothing.
        assertNull(NotificationScheduleTest.fire(1, 500));
        // The opted-out run leaves the count at 14.
        assertEquals(14, NotificationScheduleTest.prefs().getInt("notificationCount", 0));
    }
}
