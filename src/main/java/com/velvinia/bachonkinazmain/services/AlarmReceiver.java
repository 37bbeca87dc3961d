/*
 * Posts a fixed promotional notification each time this broadcast arrives, including the one
 * AppController schedules on first launch. onReceive stores the context, has setData fill the text
 * fields, and builds a big-picture notification from bundled drawables. Tapping it opens the
 * promoted app through its launch intent when appInstalledOrNot finds the package, and otherwise
 * opens its store page. setData has to run before the builder reads the fields. Any exception
 * while building or posting is caught and shown as a short toast, so the receiver does not crash.
 */
package com.velvinia.bachonkinazmain.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.velvinia.bachonkinazmain.R;
import com.velvinia.bachonkinazmain.activities.TabLayoutActivity;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Filled with constant values by setData on every onReceive, so they never carry anything from
     * one broadcast to the next.
     */
    private String title, adDescription, adSummary, packageName;
    /**
     * Set first in onReceive; appInstalledOrNot reads it, so that check only works after this
     * assignment.
     */
    private Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.ctx = context;
        setData();
        try {
            NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx);
            notification.setContentTitle(title);
            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            notification.setSmallIcon(R.mipmap.ic_launcher);
            notification.setContentText(adDescription);
            notification.setTicker("Message Received from " + title);
            NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
            bigPicture.bigPicture(BitmapFactory.decodeResource(context.getResources(), R.drawable.pothoharipromo));
            bigPicture.setSummaryText(adSummary);
            notification.setStyle(bigPicture);

            // Open the promoted app if installed, otherwise its store page
            Intent resultIntent;
            if (appInstalledOrNot(packageName)) {
                resultIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
            // Puts the parent activities declared for TabLayoutActivity beneath the result intent,
            // so Back from the opened screen returns into this app's task.
            stackBuilder.addParentStack(TabLayoutActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across posts and
            // replaces its extras with the newest intent.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setContentIntent(resultPendingIntent);
            notification.setAutoCancel(true);
            Uri ringURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification.setSound(ringURI);
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 11221 makes each post replace the previous one. MyFirebaseMessagingService
            // uses the same id, so the two replace each other's notifications.
            mNotificationManager.notify(11221, notification.build());
        } catch (Exception e) {
            Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void setData() {
        title = "Watch Pothohari Daramy";
        adDescription = "\u0645\u0634\u06c1\u0648\u0631 \u067e\u0648\u0679\u06be\u0648\u06c1\u0627\u0631\u06cc \u0688\u0631\u0627\u0645\u06d2 \u062f\u06cc\u06a9\u06be\u06cc\u06ba";
        adSummary = "\u0645\u0634\u06c1\u0648\u0631 \u067e\u0648\u0679\u06be\u0648\u06c1\u0627\u0631\u06cc \u0688\u0631\u0627\u0645\u06d2 \u062f\u06cc\u06a9\u06be\u06cc\u06ba";
        packageName = "com.velvinia.pothwariDaramay";
    }

    /**
     * NameNotFoundException is the only result read as not installed.
     */
    private boolean appInstalledOrNot(String appPackageName) {
        PackageManager pm = ctx.getPackageManager();
        boolean app_installed;
        try {
            // The returned info is discarded. Only whether the call throws decides the answer.
            pm.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
