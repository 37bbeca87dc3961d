/*
 * Turns each incoming Firebase data message into a promotional notification. The data map's keys
 * are copied into instance fields, and a Volley request is queued for the big picture at "url".
 * Its success callback calls showNotification, which requests the icon at "iconUrl". Only inside
 * that second callback is the notification built and posted. The steps pass state only through
 * these fields, so each callback reads whatever the most recent message stored. If either image
 * fails to load, nothing is posted.
 */
package com.velvinia.bachonkinazmain.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvinia.bachonkinazmain.R;
import com.velvinia.bachonkinazmain.activities.TabLayoutActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private Bitmap bigPictureBitmap;
    private Context context;
    /**
     * Static, so every instance of this service shares the one queue.
     */
    private static RequestQueue requestQueue;
    String title, url, iconUrl, adDescription, adSummary, packageName;
    /**
     * Used as a substring test. Any packageName that contains "https" anywhere is treated as a web
     * link, not an app id.
     */
    String anyUrl = "https";

    private static final String TAG = "custom_message";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // One Volley queue, made for the first message, serves every later one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Logs the full data map at error level.
        Log.e(TAG, "Notification Message Data: " + remoteMessage.getData().toString());
        sendNotification(remoteMessage.getData());
    }

    // Loads the big picture first, then the icon, before posting the notification
    private void sendNotification(Map<String, String> remoteMessageData) {
        try {
            // Kept in a field so the Volley callbacks can build the notification and reach system
            // services later.
            context = this;
            title = remoteMessageData.get("title");
            iconUrl = remoteMessageData.get("iconUrl");
            url = remoteMessageData.get("url");
            adDescription = remoteMessageData.get("adDescription");
            adSummary = remoteMessageData.get("adSummary");
            packageName = remoteMessageData.get("packageName");
            // Without packageName the tap has no target, so nothing is posted.
            if (packageName == null) {
                return;
            }

            // A maximum width and height of 0 tell Volley to decode the bitmap at its full size
            // without scaling.
            ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    bigPictureBitmap = bitmap;
                    showNotification();
                }
            }, 0, 0, null, new Response.ErrorListener() {
                // On failure the chain ends here: showNotification is never called, so nothing is
                // posted.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            requestQueue.add(request);
        } catch (Exception e) {
        }
    }

    private void showNotification() {
        try {
            ImageRequest request = new ImageRequest(iconUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmapIcon) {

                    NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
                    notification.setContentTitle(title).setLargeIcon(bitmapIcon);
                    notification.setSmallIcon(R.mipmap.ic_launcher);
                    notification.setContentText(adDescription);
                    notification.setTicker("Message Received from " + title);
                    NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
                    bigPicture.bigPicture(bigPictureBitmap);
                    bigPicture.setSummaryText(adSummary);
                    notification.setStyle(bigPicture);

                    // packageName may carry a web link instead of an app id
                    Intent intent;
                    // A value containing "https" opens directly as a web address. A plain package
                    // id goes through the install check and opens either the app or its store
                    // page.
                    if (packageName.contains(anyUrl)) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                    } else {
                        if (appInstalledOrNot(packageName)) {
                            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        }
                    }
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(TabLayoutActivity.class);
                    stackBuilder.addNextIntent(intent);
                    // As in AlarmReceiver, request code 0 with FLAG_UPDATE_CURRENT reuses one
                    // PendingIntent and keeps only the latest target.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.setContentIntent(resultPendingIntent);
                    notification.setAutoCancel(true);
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notification.setSound(defaultSoundUri);
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Shares id 11221 with AlarmReceiver, so each post replaces whichever
                    // notification was shown last.
                    mNotificationManager.notify(11221, notification.build());

                }
            }, 0, 0, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            requestQueue.add(request);
        } catch (Exception e) {
        }
    }

    /**
     * The same check as AlarmReceiver's: the returned info is ignored, and only
     * NameNotFoundException means the app is not installed.
     */
    private boolean appInstalledOrNot(String appPackageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
