/*
 * Handles the result of sending the real-name info. On an error, submit is re-enabled and a toast
 * shows the formatted message if there is one. On success, the dialog is dismissed and, if it
 * holds an ActivityPair, the pair's manager clears its current dialog, GOV_SUCCESS is logged and
 * the gov timer starts for the pair's activity.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;

/**
 * Result of sending the real-name info. A failure unlocks the form and shows why; a success
 * closes the dialog and passes the real-name check.
 */
public final class RealNameResultCallback implements FunctionalCallback2<FCSDKError, String> {
    public final RealNameAuthDialog3 dialog;

    public RealNameResultCallback(RealNameAuthDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onComplete(FCSDKError error, String result) {
        if (error != null) {
            String message = RealNameAuthDialog3.formatErrorMessage(dialog, error.getInternalError());
            // Submit is re-enabled even when the formatted message is empty, so the form is
            // unlocked whether or not a toast appears.
            dialog.setSubmitEnabled(true);
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showShortToast(dialog.activity, message);
            }
            return;
        }
        dialog.dismiss();
        // With no pair set, the dialog still closes, but nothing is logged and no timer starts.
        ActivityPair pair = dialog.mListener;
        if (pair != null) {
            pair.manager.currentDialog = null;
            EventTracker.getInstance().logEvent(LogEvent.GOV_SUCCESS);
            pair.manager.startGovTimer(pair.activity, true);
        }
    }
}
