/*
 * Builds a notification from the given title, text, tap intent, icons and ongoing flag. On Android
 * O and later it first registers a low-importance channel labelled with the app's name and builds
 * on that channel, which those versions require; older versions use the builder without a channel.
 */
package com.zenderex.walkr.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationUtil {

    private static final String CHANNEL_ID = "ongoing";

    public static Notification buildNotification(Context context, String text, String title, PendingIntent intent,
                                                 Bitmap largeIcon, int smallIcon, boolean ongoing) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists adds no duplicate, so calling this for
            // every notification is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, AppUtil.getAppName(context),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setLargeIcon(largeIcon)
                .setSmallIcon(smallIcon)
                .setOngoing(ongoing)
                .build();
    }
}
