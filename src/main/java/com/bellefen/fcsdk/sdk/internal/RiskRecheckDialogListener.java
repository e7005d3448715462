/*
 * Reacts to the buttons of a risk recheck dialog. Closing dismisses the dialog, logs the close
 * event with the decision status, and then either fails the callback with a risk error or
 * completes it with the extra data. For recheck type 1 with status 2, it also signs the user out
 * or marks the presenter as reviewing. go_cs opens customer service and go_face does nothing.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.internal.repository.entities.risk.RiskRecheckEntity;
import com.google.gson.JsonElement;

public final class RiskRecheckDialogListener implements ResultCallback {
    public final RiskControlManager presenter;
    public final int recheckType;
    public final RiskRecheckEntity recheckEntity;
    public final Activity activity;
    public final FunctionalCallback2 callback;
    public final JsonElement extraData;

    public RiskRecheckDialogListener(
            RiskControlManager riskRecheckPresenter,
            int recheckType,
            RiskRecheckEntity riskRecheckInfo,
            Activity activity,
            FunctionalCallback2 callback,
            JsonElement extraData
    ) {
        this.presenter = riskRecheckPresenter;
        this.recheckType = recheckType;
        this.recheckEntity = riskRecheckInfo;
        this.activity = activity;
        this.callback = callback;
        this.extraData = extraData;
    }

    @Override
    public void onResult(DialogHandle handle, String action) {
        // A null action makes the string switch throw NullPointerException, and unknown actions
        // fall through without effect.
        switch (action) {
            case "close":
                handle.dismiss();

                // Log user close
                presenter.logRiskEvent(LogEvent.RISK_RECHECK_CLOSE,
                        recheckType,
                        recheckEntity.getTitle(),
                        new int[]{recheckEntity.getDecisionStatus()}
                );
                FCLog.i("User closed risk recheck dialog.");

                // With decision status 2 the callback gets a RISK_ERROR carrying the recheck
                // title; any other status passes extraData through as a success.
                if (2 == recheckEntity.getDecisionStatus()) {
                    // Only recheck type 1 touches the session: a signed-in user is signed out and
                    // reviewing is cleared, while a signed-out user leaves reviewing set to true.
                    if (1 == recheckType) {
                        if (SessionManager.getInstance().isSignedIn()) {
                            presenter.reviewing = false;
                            SignInManager authHub = ServiceHub.getInstance().signInManager;
                            authHub.signOut(activity);
                        } else {
                            presenter.reviewing = true;
                        }
                    }

                    // The callback is optional; when it is null, closing only logs and updates
                    // state.
                    if (callback != null) {
                        FCSDKError internalError = new InternalSDKError(FCSDKErrorCode.RISK_ERROR, recheckEntity.getTitle());
                        FCLog.e(internalError.getErrorMessage());
                        callback.onComplete(internalError, null);
                    }
                } else if (callback != null) {
                    callback.onComplete(null, extraData);
                }
                break;
            case "go_face":

                break;
            case "go_cs":
                CsHelper.getInstance().showCustomerService(activity);
                break;
        }
    }
}
