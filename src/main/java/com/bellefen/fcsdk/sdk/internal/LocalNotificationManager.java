/*
 * Schedules local notifications. A request is validated and notification permission is asked for.
 * An entity is then built from the request and the current date. Any earlier notification with the
 * same id is cancelled and removed, a daily or weekly alarm is set, and the entity is saved.
 * Results go to the optional callback, with a null error on success, and one shared instance
 * serves all callers.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKDayNotificationTrigger;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.FCSDKNotificationContent;
import com.bellefen.fcsdk.sdk.FCSDKNotificationRequest;
import com.bellefen.fcsdk.sdk.FCSDKNotificationTrigger;
import com.bellefen.fcsdk.sdk.FCSDKWeekNotificationTrigger;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.db.DBFetcher;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.internal.repository.entities.notification.LocalNotificationEntity;

import java.util.Calendar;

public final class LocalNotificationManager {
    public static final LocalNotificationManager instance = new LocalNotificationManager();

    /**
     * Checks run in order and stop at the first failure, so only one message is reported; for
     * example, a request with a body but a null trigger fails with the trigger message before hour
     * or minute are looked at.
     */
    public final void validateAndAddNotification(final Activity activity, final FCSDKNotificationRequest request, final FCSDK.OnLocalNotificationCallback callback) {
        String errorMessage = null;
        if (request == null) {
            errorMessage = "Failed to add notification, request is empty.";
        } else if (TextUtils.isEmpty(request.getId())) {
            errorMessage = "Failed to add notification, id is empty.";
        } else {
            FCSDKNotificationContent content = request.getContent();

            if (content == null || TextUtils.isEmpty(content.getBody())) {
                errorMessage = "Failed to add notification, body are empty.";
            } else {
                FCSDKNotificationTrigger trigger = request.getTrigger();

                if (trigger == null) {
                    errorMessage = "Failed to add notification, trigger is empty.";
                } else if (trigger.getHour() < 0 || trigger.getHour() >= 24) {
                    errorMessage = "Failed to add notification, invalid hour parameter.";
                } else if (trigger.getMinute() < 0 || trigger.getMinute() >= 60) {
                    errorMessage = "Failed to add notification, invalid minute parameter.";
                } else {
                    if (request.getTrigger() instanceof FCSDKWeekNotificationTrigger) {
                        int day = ((FCSDKWeekNotificationTrigger) request.getTrigger()).getDayOfWeek().getDay();
                        // Day values 0 to 7 pass; 8 or -1 are rejected.
                        if (day < 0 || day > 7) {
                            errorMessage = "Failed to add Notification, invalid dayOfWeek parameter.";
                        }
                    }

                    // Checked only while no error is set, so an earlier message is kept.
                    if (errorMessage == null && request.getTrigger() instanceof FCSDKDayNotificationTrigger) {
                        int delayDays = ((FCSDKDayNotificationTrigger) request.getTrigger()).getDelay();
                        if (delayDays < 0) {
                            errorMessage = "Failed to add Notification, invalid delay parameter.";
                        }
                    }
                }
            }
        }

        // On any validation error the method returns before asking for permission; with no
        // callback the error is not even logged.
        if (!TextUtils.isEmpty(errorMessage)) {
            if (callback != null) {
                FCSDKError error = new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, errorMessage);

                FCLog.e(error.getErrorMessage());
                callback.onComplete(error);
            }

            return;
        }

        // The permission step hands its result array to addNotification, which does the
        // scheduling.
        FCSDK.registerNotificationPermission(activity, permission -> addNotification(activity, request, callback, permission));
    }

    public final void addNotification(Activity activity, FCSDKNotificationRequest request, FCSDK.OnLocalNotificationCallback callback, String[] permissions) {
        // A non-empty array means some permission was not granted; null or empty is treated as
        // granted.
        if (permissions != null && permissions.length != 0) { // failed
            if (callback != null) {
                InternalSDKError error = new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, "notification permission denied.");
                FCLog.e("Failed to add notification: " + error);
                callback.onComplete(error);
            }

            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // The icon name is looked up as a drawable; a missing name or an id of 0 or less falls
        // back to the default notification icon.
        String imageUrlName = request.getContent().getIconName();

        int notificationIconResId;
        if (!TextUtils.isEmpty(imageUrlName)) {
            notificationIconResId = FCResources.getInstance(activity).getDrawableId(imageUrlName);
            if (notificationIconResId <= 0) {
                notificationIconResId = AndroidUtils.getNotificationIcon(activity);
            }
        } else {
            notificationIconResId = AndroidUtils.getNotificationIcon(activity);
        }

        LocalNotificationEntity notificationEntity = new LocalNotificationEntity();
        // The string id is reduced to its hashCode, so two different ids with equal hashes share
        // one stored row and alarm.
        notificationEntity.setId(request.getId().hashCode());
        notificationEntity.setTitle(request.getContent().getTitle());
        notificationEntity.setBody(request.getContent().getBody());
        notificationEntity.setIconResId(notificationIconResId);

        notificationEntity.setRepeat(request.getTrigger().isRepeats() ? 1 : 0);
        notificationEntity.setYear(calendar.get(Calendar.YEAR));
        // Calendar months are 0-based, so 1 is added; March is stored as 3.
        notificationEntity.setMonth(calendar.get(Calendar.MONTH) + 1);
        notificationEntity.setDay(calendar.get(Calendar.DATE));
        notificationEntity.setHour(request.getTrigger().getHour());
        notificationEntity.setMinute(request.getTrigger().getMinute());

        // Delay is stored only for day triggers and day of week only for week triggers; the other
        // field keeps the entity default.
        if (request.getTrigger() instanceof FCSDKDayNotificationTrigger) {
            notificationEntity.setDelay(((FCSDKDayNotificationTrigger) request.getTrigger()).getDelay());
        }

        if (request.getTrigger() instanceof FCSDKWeekNotificationTrigger) {
            notificationEntity.setDayOfWeek(((FCSDKWeekNotificationTrigger) request.getTrigger()).getDayOfWeek().getDay());
        }

        FCLog.d("Add local notification: " + JsonUtil.toJSONString(notificationEntity));
        final AlarmScheduler alarmScheduler = new AlarmScheduler(activity);

        LocalNotificationEntity entity = DBFetcher.query(LocalNotificationEntity.class, notificationEntity.getId());

        // An existing row with the same id is replaced: its alarm is cancelled and the row deleted
        // before the new one is scheduled and inserted.
        if (entity != null) {
            FCLog.d("Remove repeat notification data and alarm.");
            alarmScheduler.cancelAlarm(notificationEntity.getId());
            DBFetcher.delete(LocalNotificationEntity.class, notificationEntity.getId());
        }

        FCLog.d("Add notification data and alarm.");
        // A trigger of neither subclass gets no alarm but is still saved.
        if (request.getTrigger() instanceof FCSDKDayNotificationTrigger) {
            alarmScheduler.scheduleDaily(notificationEntity);
        } else if (request.getTrigger() instanceof FCSDKWeekNotificationTrigger) {
            alarmScheduler.scheduleWeekly(notificationEntity);
        }

        boolean result = DBFetcher.insert(notificationEntity);
        if (callback != null) {
            // The callback gets null when the insert succeeds, otherwise a SYSTEM_ERROR; the alarm
            // stays scheduled either way.
            FCSDKError error = result ? null : new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, "Failed to add notification.");
            callback.onComplete(error);
        }
    }
}
