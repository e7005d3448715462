/*
 * The int extra "id" keys the database row, the PendingIntent request code and the notification id
 * alike, which ties each alarm to the notice it posts. The notice takes the row's icon, title and
 * body, and tapping it opens the app's launch activity.
 */
package com.bellefen.fcsdk.sdk.internal.core.extras.notification.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.db.DBFetcher;
import com.bellefen.fcsdk.sdk.internal.repository.entities.notification.LocalNotificationEntity;

/**
 * Posts a local notification when its alarm fires. The row is looked up by the id the alarm
 * carries; a one-off notification's row is deleted once it is shown.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0 and is looked up like any other id.
        int id = intent.getIntExtra("id", 0);
        LocalNotificationEntity entity = DBFetcher.query(LocalNotificationEntity.class, id);
        if (entity == null) {
            FCLog.d("No local notification for alarm " + id);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with this request code rather
        // than adding a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // Android 8 and later need a channel; creating one that already exists keeps its current
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("fcsdk_local_notification",
                    context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "fcsdk_local_notification");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(entity.getIconResId())
                .setContentTitle(entity.getTitle())
                .setContentText(entity.getBody())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
        // Only repeat == 1 keeps the row for the next firing; any other value, 0 included, deletes
        // it.
        if (entity.getRepeat() != 1) {
            DBFetcher.delete(LocalNotificationEntity.class, id);
        }
    }
}
