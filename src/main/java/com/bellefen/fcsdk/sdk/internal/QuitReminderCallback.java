/*
 * Runs after a store's quit check to decide whether to show the SDK's own quit reminder, then
 * passes a combined result to the optional callback.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

public final class QuitReminderCallback implements FunctionalCallback<Boolean> {

    public final StoreQuitHelper owner;
    public final Activity activity;
    public final FunctionalCallback callback;

    public QuitReminderCallback(StoreQuitHelper owner, Activity activity, FunctionalCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onComplete(Boolean result) {
        // Read from the app's manifest meta-data and false when absent.
        boolean metaEnabled = AppUtil.getMetaDataBoolean(activity, "fcsdk_quit_reminder_enabled", false);
        // result must be non-null because it is unboxed. For example, false with a callback and
        // the flag off shows nothing, and the callback gets false.
        if (!result && (callback == null || metaEnabled)) {
            new QuitReminderDialog(activity, new BooleanCallback(activity)).show();
        }
        if (callback != null) {
            // Non-short-circuit boolean OR: true if the store said true or the meta-data flag is
            // on.
            callback.onComplete(result | metaEnabled);
        }
    }
}
