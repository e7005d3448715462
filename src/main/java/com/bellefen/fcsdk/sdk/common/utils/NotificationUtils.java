/*
 * Builds and posts one notification per call, titled with the app's label and using the app's
 * icon, which removes itself once tapped.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows a push message in the status bar; tapping it opens the app.
 */
public final class NotificationUtils {
    private static final String CHANNEL_ID = "fcsdk_push";

    private NotificationUtils() {
    }

    public static void sendNotification(Context context, int notifyId, String message) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // notifyId doubles as the request code, so each id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes one that already exists. A mutability flag is required
        // when targeting API 31 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel. Creating the same channel id again does not
        // make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);
        // Posting again with the same notifyId replaces the earlier notification instead of adding
        // another.
        notificationManager.notify(notifyId, builder.build());
    }
}
