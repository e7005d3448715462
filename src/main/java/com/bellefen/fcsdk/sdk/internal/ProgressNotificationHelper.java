/*
 * Builds and updates the status-bar notification that shows update download progress, keeping
 * built notifications in a map keyed by int id. getNotification must run first to create the entry
 * plus the builder or RemoteViews. updateProgress then rewrites that notification, and cancel
 * removes it from both the system and the map. Before Android O the progress lives in a custom
 * RemoteViews layout; from O on, a channel-based Notification.Builder is rebuilt for each update.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;

import java.util.HashMap;

public final class ProgressNotificationHelper {
  public static ProgressNotificationHelper instance;
  public final Context context;
  public final FCResources resources;
  public final NotificationManager notificationManager;
  /**
   * Maps Integer ids to Notification objects; int ids are boxed on put, get and remove, so lookups
   * match by value.
   */
  public final HashMap notifications;
  /**
   * Set only on O and later by getNotification; updateProgress reuses it so each update keeps the
   * title, icon and intent.
   */
  public Notification.Builder notificationBuilder;
  public Notification lastNotification;
  /**
   * Set only before O; it is the contentView of the last notification built, and updateProgress
   * writes the percentage into it.
   */
  public RemoteViews remoteViews;

  public ProgressNotificationHelper(Context context) {
    this.context = context;
    this.resources = FCResources.getInstance(context);
    this.notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    this.notifications = new HashMap();
  }

  public void updateProgress(int downloaded, int total) {
    // Progress always targets id 1, so this does nothing unless getNotification(1) was called and
    // cancel(1) has not run since.
    int notificationId = 1;
    FCLog.d("updateProcess. notificationId=" + notificationId + " downloaded=" + downloaded + " total=" + total);
    Notification notification = (Notification) notifications.get(notificationId);
    if (notification == null) {
      return;
    }
    // The double arithmetic keeps downloaded * 100 from overflowing int; for example 512 of 2048
    // gives 25.0, so 25 and "25%".
    int percentage = (int) (downloaded * 100.0 / total);
    String percentageText = percentage + "%";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (notificationBuilder != null) {
        // setOnlyAlertOnce keeps repeated updates from sounding or vibrating again.
        lastNotification =
            notificationBuilder
                .setProgress(100, percentage, false)
                .setContentText(percentageText)
                .setOnlyAlertOnce(true)
                .build();
        // The rebuilt notification replaces the map entry, so getNotification returns the latest
        // one.
        notifications.put(notificationId, lastNotification);
        notificationManager.notify(1, lastNotification);
      }
    } else {
      remoteViews.setTextViewText(resources.getId("fcsdk_update_percent"), percentageText);
      // The pre-O bar uses the raw counts as max and progress, while the text shows the rounded
      // percentage.
      notification.contentView.setProgressBar(
          resources.getId("fcsdk_update_progress_bar"), total, downloaded, false);
      notificationManager.notify(1, notification);
    }
  }

  /**
   * Returns the notification stored under the id, building it first if there is none: before O a
   * custom RemoteViews layout, from O on a builder on the update channel.
   */
  public Notification getNotification(int notificationId) {
    if (notifications.containsKey(notificationId)) {
      lastNotification = (Notification) notifications.get(notificationId);
      return lastNotification;
    }
    int appIconResId = context.getApplicationInfo().icon;
    Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      lastNotification = new Notification();
      lastNotification.when = System.currentTimeMillis();
      lastNotification.icon = appIconResId;
      lastNotification.contentIntent = pendingIntent;
      remoteViews = new RemoteViews(context.getPackageName(), resources.getLayoutId("fcsdk_update_notification"));
      remoteViews.setImageViewResource(resources.getId("fcsdk_update_icon"), appIconResId);
      lastNotification.contentView = remoteViews;
    } else {
      // Creating a channel whose id already exists only updates its name.
      NotificationChannel channel = new NotificationChannel("fcsdk_update_notification",
          context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(channel);
      notificationBuilder = new Notification.Builder(context, "fcsdk_update_notification")
          .setSmallIcon(appIconResId)
          .setAutoCancel(true)
          .setWhen(System.currentTimeMillis())
          .setContentIntent(pendingIntent)
          .setContentTitle(resources.getString("fcsdk_update_notification_title"))
          .setContentText("");
      lastNotification = notificationBuilder.build();
      // Progress is set after build, so the first returned notification has no bar; the bar
      // appears from the first updateProgress.
      notificationBuilder.setProgress(100, 0, false);
    }
    notifications.put(notificationId, lastNotification);
    return lastNotification;
  }

  public void cancel(int notificationId) {
    notificationManager.cancel(notificationId);
    notifications.remove(notificationId);
  }
}
