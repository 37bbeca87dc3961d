/*
 * Checks, under Robolectric, the promotion notification posted when the first-launch alarm fires:
 * its title, text and picture, where a tap leads depending on whether the promoted app is
 * installed, and the toast shown when building the notification fails. Each test goes through
 * fireAlarm to get the posted notification and through tapTarget to find where a tap on it lands.
 */
package com.velvinia.bachonkinazmain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import com.velvinia.bachonkinazmain.activities.TabLayoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private static final String URDU_TEXT = "\u0645\u0634\u06c1\u0648\u0631 \u067e\u0648\u0679\u06be\u0648\u06c1\u0627\u0631\u06cc \u0688\u0631\u0627\u0645\u06d2 \u062f\u06cc\u06a9\u06be\u06cc\u06ba";
    /**
     * Robolectric creates this application before each test, so the alarm it schedules at startup
     * is already pending when a test begins.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Fires the alarm that AppController scheduled on first launch, as the alarm manager would. */
    private Notification fireAlarm() throws Exception {
        // Sending the alarm's PendingIntent delivers the broadcast, but the receiver only runs
        // once the main looper is idled on the next line; the notification is then read back by
        // the ID 11221 the tests look up.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11221);
    }

    private static Intent tapTarget(Notification n) {
        // The saved intents form the back stack with the parent screen first, so the last one is
        // the screen a tap actually opens.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void alarmPostsPromotionThatOpensStorePage() throws Exception {
        Notification n = fireAlarm();
        assertEquals("Watch Pothohari Daramy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(URDU_TEXT, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(URDU_TEXT, n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        // The placeholder pothoharipromo is solid orange.
        assertEquals(0xFFEF6C00, n.extras.<Bitmap>getParcelable(Notification.EXTRA_PICTURE).getPixel(0, 0));
        Intent tap = tapTarget(n);
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        // With no launchable activity for the promoted package, the tap opens the store details
        // page built from that package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.velvinia.pothwariDaramay", tap.getDataString());
    }

    @Test
    public void installedPromotedAppIsLaunchedDirectly() throws Exception {
        // Registering an activity that answers MAIN with the LAUNCHER category makes the package
        // manager report the promoted package as launchable.
        ComponentName main = new ComponentName("com.velvinia.pothwariDaramay", "com.velvinia.pothwariDaramay.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        // The tap then targets that activity's component directly instead of the store page.
        assertEquals(main, tapTarget(fireAlarm()).getComponent());
    }

    @Test
    public void failureWhileBuildingShowsToast() throws Exception {
        // The back stack names this app's own launcher screen as its parent, so removing that
        // activity makes building the notification fail.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, TabLayoutActivity.class));

        // On that failure nothing is posted and only the toast below is shown.
        assertNull(fireAlarm());
        assertEquals("There was an error somewhere, but we still received an alarm", ShadowToast.getTextOfLatestToast());
    }
}
