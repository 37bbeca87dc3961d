/*
 * Does one-time setup on the first process start, tracked by a FIRST_RUN flag kept in a
 * preferences file named after the topic string resource. On that start it sets a single alarm for
 * the current time that broadcasts to AlarmReceiver, subscribes to the Firebase messaging topic,
 * and then saves the flag so later starts skip all of it.
 */
package com.velvinia.bachonkinazmain.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvinia.bachonkinazmain.R;

import java.util.Calendar;

public class AppController extends Application {
    String topic = "";
    boolean firstRun = false;
    SharedPreferences settings;

    @Override
    public void onCreate() {
        super.onCreate();
        topic = getString(R.string.subscribeToTopic);
        settings = getSharedPreferences(topic, MODE_PRIVATE);
        firstRun = settings.getBoolean("FIRST_RUN", false);
        if (!firstRun) {
            // The current milliseconds, cast to int, keep only the low 32 bits. This still gives a
            // request code that differs from call to call.
            int alarmRequestCode = (int) System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();

            Intent intentReceiver = new Intent(AppController.this, AlarmReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, alarmRequestCode, intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The calendar holds the current time, so the alarm is due at once. RTC_WAKEUP wakes
            // the device to deliver it.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("FIRST_RUN", true);
            // commit writes synchronously, so the flag is on disk before onCreate returns.
            editor.commit();
        }
    }
}
