/*
 * Turns the close action of the risk reject dialog into a dismissal, a RISK_REJECT_CLOSE log event
 * tagged with scene and title, and a failure report to the caller. Any other action leaves the
 * dialog open and does nothing.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

/**
 * Action of the risk reject dialog: only "close" is handled; it closes the dialog and fails the
 * operation with RISK_ERROR and the dialog's title.
 */
public final class RiskRejectCallback implements ResultCallback {
    public final RiskControlManager manager;
    public final int scene;
    public final String title;
    public final FunctionalCallback2 callback;

    public RiskRejectCallback(RiskControlManager manager, int scene, String title, FunctionalCallback2 callback) {
        this.manager = manager;
        this.scene = scene;
        this.title = title;
        this.callback = callback;
    }

    @Override
    public void onResult(DialogHandle dialog, String action) {
        if ("close".equals(action)) {
            dialog.dismiss();
            RiskControlManager.logRiskEvent(LogEvent.RISK_REJECT_CLOSE, scene, title);
            FCLog.i("User closed risk reject dialog.");
            // With no callback the dialog still closes and the event is still logged, but no
            // caller is told.
            if (callback != null) {
                // The result argument is null because a failure carries no value.
                callback.onComplete(new InternalSDKError(FCSDKErrorCode.RISK_ERROR, title), null);
            }
        }
    }
}
