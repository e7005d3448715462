/*
 * Asks the configured store to run its quit flow for an activity and routes the answer through
 * QuitReminderCallback, with or without an app callback. If no store is set, or if its quit call
 * throws, the reminder callback is completed at once with false. The quitOnMainThread variants
 * post the same calls to the main looper, so they can be made from any thread.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreInterface;

public final class StoreQuitHelper {
    public static final StoreQuitHelper instance = new StoreQuitHelper();

    public void quit(final Activity activity) {
        EventTracker sdkProvider = EventTracker.getInstance();
        // This overload has no app callback, so null is passed.
        QuitReminderCallback callback = new QuitReminderCallback(this, activity, null);
        StoreInterface store = sdkProvider.storeHelper.store;
        if (store != null) {
            // A store that throws is treated as a false answer, the same as having no store at
            // all.
            try {
                store.quit(activity, callback);
                return;
            } catch (Exception e) {
                FCLog.e(e.getMessage());
                callback.onComplete(Boolean.FALSE);
                return;
            }
        }
        callback.onComplete(Boolean.FALSE);
    }

    public void quitOnMainThread(final Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> quit(activity));
    }

    public void quitOnMainThread(final Activity activity, FunctionalCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> quit(activity, callback));
    }

    public void quit(final Activity activity, FunctionalCallback<Boolean> callback) {
        EventTracker sdkProvider = EventTracker.getInstance();
        QuitReminderCallback reminderCallback = new QuitReminderCallback(this, activity, callback);
        StoreInterface store = sdkProvider.storeHelper.store;
        if (store != null) {
            try {
                store.quit(activity, reminderCallback);
                return;
            } catch (Exception e) {
                FCLog.e(e.getMessage());
                reminderCallback.onComplete(Boolean.FALSE);
                return;
            }
        }
        reminderCallback.onComplete(Boolean.FALSE);
    }
}
