/*
 * Acts on the server's answer to a risk recheck. An error is logged and forwarded with a null
 * result. A decision status of 0 forwards the original review data unchanged. Any other status
 * closes open dialogs through DialogHelper and shows a recheck dialog. Its
 * RiskRecheckDialogListener carries the request code, recheck result, activity, callback and
 * review data. The callback may be null; then an error is only logged and a pass is dropped.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.risk.RiskRecheckEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.risk.RiskReviewEntity;
import com.google.gson.JsonElement;

public final class RiskRecheckCallback implements FunctionalCallback2 {
    public final RiskControlManager riskHandler;
    public final FunctionalCallback2 callback;
    public final RiskReviewEntity reviewEntity;
    public final Activity activity;
    public final int requestCode;

    public RiskRecheckCallback(RiskControlManager riskHandler, FunctionalCallback2 callback, RiskReviewEntity reviewEntity, Activity activity, int requestCode) {
        this.riskHandler = riskHandler;
        this.callback = callback;
        this.reviewEntity = reviewEntity;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onComplete(Object taskErr, Object taskResult) {
        FCSDKError error = (FCSDKError) taskErr;
        RiskRecheckEntity result = (RiskRecheckEntity) taskResult;
        if (error != null) {
            ErrorLogger.log(error, "Risk rechecking failed: ");
            if (callback != null) {
                callback.onComplete(error, null);
            }
        } else {
            FCLog.i("Risk status: " + result.getDecisionStatus());
            // Any status other than 0, negative values included, leads to the dialog; here the
            // listener is given the callback instead of it being called directly.
            if (result.getDecisionStatus() != 0) {
                JsonElement data = reviewEntity.getData();
                FCLog.i("Display risk recheck dialog.");
                Dialog dialog = new DialogHandle(activity, result, new RiskRecheckDialogListener(this.riskHandler,
                        requestCode, result, activity, callback, data));
                dialog.setOnDismissListener(new DialogDismissListener2());
                DialogHelper.dismissAll();
                dialog.show();
            } else if (callback != null) {
                callback.onComplete(null, reviewEntity.getData());
            }
        }

    }
}
