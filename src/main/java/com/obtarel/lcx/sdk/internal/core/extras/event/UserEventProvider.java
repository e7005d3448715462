/*
 * Wraps WebDataStore requests for the analytics permission and a session event, and passes the
 * results to the SDK's public callbacks. Each method starts an asynchronous request and returns
 * immediately. Results arrive only through the callbacks, and for the session event they are only
 * logged.
 */
package com.obtarel.lcx.sdk.internal.core.extras.event;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.repository.entities.event.AnalyticsPermissionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.event.SendUserEventsRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.event.SessionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.event.UserEventEntity;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserEventProvider {

    public static final String CATEGORY_SESSION = "LCXCOMMON";
    private static final String SESSION_EVENT_ID = "SESSION";
    public static final String ACTION_START = "START";

    public static void getAnalyticsPermission(final LCXSDK.GetAnalyticsPermissionResultCallback callback) {

        WebDataStore.getInstance().getAnalyticsPermission(new FunctionalCallback2<LCXError, AnalyticsPermissionEntity>() {
            @Override
            public void onComplete(LCXError lcxError, AnalyticsPermissionEntity entity) {
                // On error the caller gets the error with false, and the entity is not read.
                if (lcxError != null) {
                    callback.onComplete(lcxError, false);
                    return;
                }
                // The value reported is the opted-out flag, so true means the user opted out of
                // personal analytics.
                callback.onComplete(null, entity.isPersonalAnalyticsOptedOut());
            }
        });

    }

    public static void putAnalyticsPermission(boolean userAllowPasAnalysis, final LCXSDK.PutAnalyticsPermissionResultCallback callback) {

        // The caller's boolean is sent unchanged, and the error, or null on success, is passed
        // straight through.
        WebDataStore.getInstance().putAnalyticsPermission(userAllowPasAnalysis, new FunctionalCallback<LCXError>() {
            @Override
            public void onComplete(LCXError lcxError) {
                callback.onComplete(lcxError);
            }
        });

    }

    public static void reportSessionEvent(String uniqueId) {
        String requestId = UUID.randomUUID().toString();
        // The timestamp is in seconds, not milliseconds.
        long eventTimestamp = System.currentTimeMillis() / 1000;
        // The extra field is JSON built from the unique id, with 0L as the second constructor
        // argument.
        String extra = JsonUtil.toJSONString(new SessionEntity(uniqueId, 0L));

        // Each call uses a fresh random UUID as the request id and passes null as the final
        // argument.
        UserEventEntity userEventEntity = new UserEventEntity(requestId, CATEGORY_SESSION, SESSION_EVENT_ID,
                eventTimestamp, extra, null);

        List<UserEventEntity> userEventEntityList = new ArrayList<>();
        userEventEntityList.add(userEventEntity);

        // The request carries a one-element list holding only this session event.
        SendUserEventsRequestEntity entity = new SendUserEventsRequestEntity(userEventEntityList);

        // The outcome is only logged. A failure is not retried or reported to any caller.
        WebDataStore.getInstance().sendUserEvents(entity, new FunctionalCallback<LCXError>() {
            @Override
            public void onComplete(LCXError lcxError) {
                LCXLog.d("Send event: " + (lcxError == null ? "success" : JsonUtil.toJSONString(lcxError)));
            }
        });
    }

}
