package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for notification displaying and updating.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "lcx_update_notification";
    public static final int NOTIFICATION_ID = 1;
    /**
     * A lazily created singleton. The context from the first call is kept for its whole lifetime,
     * and later contexts are ignored.
     */
    private static NotificationHelper instance;

    /**
     * Construct a singleton object maintaining notifications.
     *
     * @param context the context for {@link NotificationHelper}
     * @return the only instance of {@link NotificationHelper}}
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    private final Context mContext;

    private final NotificationManager mNotificationManager;

    /* Notification builder for Android O or later. */
    private Notification.Builder mBuilder;
    /*
     * The map contains notifications created during the whole life cycle of
     * this instance.
     */
    private final Map<Integer, Notification> mNotificationMap;

    /* Custom notification view for Android version lower than Android O. */
    private RemoteViews mRemoteViews;
    /*
     * Stores the instance that displays at the most of time. During the
     * downloading process, data of this instance should be updated only.
     */
    private Notification mNotification;

    private final LCXResources mResources;

    private NotificationHelper(Context context) {
        this.mContext = context;
        this.mResources = LCXResources.getInstance(context);
        this.mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.mNotificationMap = new HashMap<>();
    }

    /**
     * Get or create a notification according to the notification Id.
     *
     * @param notificationId notification Id.
     * @return a {@link Notification} object.
     */
    public Notification getNotification(int notificationId) {
        // A cached notification is returned as is and also becomes the current mNotification.
        if (mNotificationMap.containsKey(notificationId)) {
            mNotification = mNotificationMap.get(notificationId);

        } else {
            // Before O, the notification uses a custom RemoteViews layout. From O on, it is built
            // through a channel and a builder.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // For Android system of version lower than Android O.
                mNotification = new Notification();
                mNotification.tickerText = AppUtil.getAppName(this.mContext);
                mNotification.when = System.currentTimeMillis();
                mNotification.icon = this.mContext.getApplicationInfo().icon;
                Intent appIntent = this.mContext.getPackageManager()
                        .getLaunchIntentForPackage(this.mContext.getPackageName());

                // FLAG_IMMUTABLE is only available from Android M.
                int pendingIntentFlag;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                } else {
                    pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                }

                // Request code 0 combined with FLAG_UPDATE_CURRENT means all these notifications
                // share a single PendingIntent.
                mNotification.contentIntent = PendingIntent.getActivity(this.mContext, 0, appIntent,
                        pendingIntentFlag);

                mRemoteViews = new RemoteViews(mContext.getPackageName(),
                        this.mResources.getLayoutId("lcx_update_notification"));
                mRemoteViews.setImageViewResource(this.mResources.getId("lcx_update_icon"),
                        this.mContext.getApplicationInfo().icon);
                mNotification.contentView = mRemoteViews;

            } else {
                /*
                 * For Android system of version Android O or later, a notification
                 * channel is used and the notification is built with the builder.
                 */

                int appIconResId = this.mContext.getApplicationInfo().icon;

                Bitmap largeIcon = BitmapFactory.decodeResource(this.mContext.getResources(),
                        appIconResId);

                int smallIconId = this.mResources.getDrawableId("lcx_dena_small_icon");
                // A resource lookup returns 0 when the name is not found, so the app icon is used
                // instead.
                if (smallIconId == 0) {
                    smallIconId = appIconResId;
                }

                Intent appIntent = this.mContext.getPackageManager()
                        .getLaunchIntentForPackage(this.mContext.getPackageName());
                int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

                PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, 0, appIntent,
                        pendingIntentFlag);

                // Creating a channel whose id already exists only updates its name, so calling
                // this on every new id is harmless.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, this.mContext.getPackageName(),
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(channel);

                mBuilder = new Notification.Builder(this.mContext, CHANNEL_ID)
                        .setSmallIcon(smallIconId)
                        .setLargeIcon(largeIcon)
                        .setTicker(AppUtil.getAppName(this.mContext))
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setContentTitle(this.mResources
                                .getString("lcx_update_notification_title"))
                        .setContentText("");
                int colorId = this.mResources
                        .getColorId("lcx_default_notification_color");
                // 0 means the color resource does not exist, so the system default color is kept.
                if (colorId != 0) {
                    mBuilder.setColor(this.mContext.getResources()
                            .getColor(colorId, this.mContext.getTheme()));
                }

                // The notification is built before setProgress, so the first one shown has no
                // progress bar. The progress call only affects later builds in updateProgress.
                mNotification = mBuilder.build();

                // Initial progress is 0.
                mBuilder.setProgress(100, 0, false);
            }
            mNotificationMap.put(notificationId, mNotification);
        }

        return mNotification;
    }

    /**
     * Display notification.
     *
     * @param notificationId notification Id.
     */
    public void showNotification(int notificationId) {
        Notification notification = getNotification(notificationId);
        this.mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Update notification's progress.
     *
     * @param notificationId notification Id.
     * @param downloadSize   size of downloaded file.
     * @param fileSize       size of the whole file.
     */
    public void updateProgress(int notificationId, int downloadSize,
                               int fileSize) {

        LCXLog.d("updateProcess. notificationId=" + notificationId + " downloaded=" + downloadSize
                + " total=" + fileSize);

        Notification notification = mNotificationMap.get(notificationId);
        // Ids never created through getNotification or showNotification are ignored.
        if (notification != null) {
            int progress = (int) (downloadSize * 100.0 / fileSize);

            String processString = progress + "%";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O on, one shared builder serves every id, so its progress and text carry
                // over between ids.
                if (mBuilder != null) {
                    mNotification = mBuilder
                            .setProgress(100, progress, false)
                            .setContentText(processString)
                            // Alert only once rather than on every progress update.
                            .setOnlyAlertOnce(true)
                            .build();
                    // The freshly built instance replaces the cached one so that later lookups see
                    // the current progress.
                    mNotificationMap.put(notificationId, mNotification);
                    this.mNotificationManager.notify(notificationId, mNotification);
                }

            } else {
                mRemoteViews.setTextViewText(
                        this.mResources.getId("lcx_update_percent"), processString);
                // Before O, the raw sizes are used as the bar's maximum and value instead of a
                // percentage.
                notification.contentView.setProgressBar(
                        this.mResources.getId("lcx_update_progress_bar"), fileSize,
                        downloadSize, false);
                this.mNotificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Cancel an active notification.
     *
     * @param notificationId id of notification to be canceled.
     */
    public void cancel(int notificationId) {
        // Removing the id from the map makes the next getNotification build a fresh notification.
        if (this.mNotificationManager != null) {
            this.mNotificationManager.cancel(notificationId);
            mNotificationMap.remove(notificationId);
        }
    }

}
