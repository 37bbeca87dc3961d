/*
 * Checks that the application, on first launch, schedules one alarm aimed at AlarmReceiver to go
 * off about now, subscribes once to the topic named in resources and sets a FIRST_RUN flag, and
 * that a second onCreate repeats none of this. Subscriptions are counted from the log lines that
 * FirebaseMessaging.subscribeToTopic writes.
 */
package com.velvinia.bachonkinazmain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.velvinia.bachonkinazmain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void firstLaunchSchedulesAlarmAndSubscribesOnce() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time only has to fall within a minute of the current time.
        assertTrue(Math.abs(Calendar.getInstance().getTimeInMillis() - alarm.triggerAtTime) < 60_000);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        String topic = app.getString(R.string.subscribeToTopic);
        assertEquals(1, subscriptions(topic));
        // The flag lives in a preferences file named after the topic itself.
        assertTrue(app.getSharedPreferences(topic, 0).getBoolean("FIRST_RUN", false));

        // A second onCreate stands for a later launch; with the flag set it neither schedules nor
        // subscribes, so both counts stay at one.
        app.onCreate();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(1, subscriptions(topic));
    }

    /**
     * Only exact matches for this topic's message count, so subscriptions to other topics are
     * ignored.
     */
    private static long subscriptions(String topic) {
        return ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .filter(log -> log.msg.equals("Subscribed to topic " + topic)).count();
    }
}
