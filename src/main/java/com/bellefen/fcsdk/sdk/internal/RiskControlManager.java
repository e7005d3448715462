/*
 * Turns risk-control errors from the server into user-facing steps. A reject code shows a dialog,
 * and a review code parses the review payload and asks the dispatcher to recheck it. Any other
 * code goes straight back to the callback. Malformed payloads end in a SYSTEM_ERROR. logRiskEvent
 * sends tracking events tagged with the scene, and one shared instance holds the reviewing flag.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.internal.repository.entities.risk.RiskRejectEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.risk.RiskReviewEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.risk.RiskReviewEventEntity;

import org.json.JSONObject;

public final class RiskControlManager {
    public static final RiskControlManager instance = new RiskControlManager();
    /**
     * Volatile so writes are seen across threads; it is set false here when a sign-in review
     * starts.
     */
    public volatile boolean reviewing;

    /**
     * The callback receives an error, or null for both arguments; error must be non-null, since
     * its internal error is read at once.
     */
    public final void handleRiskError(Activity activity, int scene, FCSDKError error, FunctionalCallback2 callback) {
        // Invalid risk error
        if (error.getInternalError() == null || error.getInternalError().getErrorCode() == null) {
            FCLog.e("Invalid risk error response");
            callback.onComplete(new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, "Invalid risk error response"), null);
            return;
        }

        String code = error.getInternalError().getErrorCode();
        String message = error.getInternalError().getErrorMessage();
        switch (code) {
            case "RISK_CONTROLLER_REJECT":
                // The internal error message carries JSON; the dialog needs its title and content,
                // and the reject callback gets the scene, title and caller callback.
                RiskRejectEntity rejectEntity = JsonUtil.toObject(message, RiskRejectEntity.class);
                if (rejectEntity != null && rejectEntity.getMessage() != null) {
                    String title = rejectEntity.getMessage().getTitle();
                    String content = rejectEntity.getMessage().getContent();
                    FCLog.i("Display risk reject dialog.");
                    logRiskEvent(LogEvent.RISK_REJECT_DISPLAY, scene, title);
                    Dialog dialog = new DialogHandle(activity, title, content, new RiskRejectCallback(this, scene, title, callback));
                    dialog.setOnDismissListener(new DialogDismissListener2());
                    // dismissAll runs after the dismiss listener is set and before show, so the
                    // new dialog is not part of that call.
                    DialogHelper.dismissAll();
                    dialog.show();
                } else {
                    FCLog.e("Invalid risk reject message");
                    callback.onComplete(new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, "Invalid risk reject message"), null);
                }
                break;
            case "RISK_CONTROLLER_REVIEW":
                // scene 1 is sign-in
                if (1 == scene) {
                    reviewing = false;
                    callback.onComplete(null, null);
                    handleRiskReview(activity, scene, message, null);
                } else {
                    handleRiskReview(activity, scene, message, callback);
                }

                break;
            default:
                callback.onComplete(error, null);
                break;
        }
    }

    /**
     * The payload is parsed twice: the review entity holds a JSON string in riskEvent, which is
     * parsed again to reach the sequence id sent for the recheck.
     */
    public final void handleRiskReview(Activity activity, int scene, String message, FunctionalCallback2 callback) {
        RiskReviewEntity reviewEntity = JsonUtil.toObject(message, RiskReviewEntity.class);
        if (reviewEntity == null || TextUtils.isEmpty(reviewEntity.getRiskEvent())) {
            FCLog.e("Invalid risk review message");
            // Callback may be null here on the sign-in path, so each failure checks before
            // reporting.
            if (callback != null) {
                callback.onComplete(new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, "Invalid risk review message"), null);
            }

            return;
        }

        RiskReviewEventEntity eventEntity = JsonUtil.toObject(reviewEntity.getRiskEvent(), RiskReviewEventEntity.class);
        if (eventEntity == null
                || eventEntity.getMessage() == null
                || TextUtils.isEmpty(eventEntity.getMessage().getSequenceId())) {
            FCLog.e("Invalid risk review message");
            if (callback != null) {
                callback.onComplete(new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, "Invalid risk review message"), null);
            }
        } else {
            FCLog.i("Risk rechecking.");
            RequestDispatcher.getInstance().recheckRisk(activity,
                    eventEntity.getMessage().getSequenceId(),
                    new RiskRecheckCallback(this, callback, reviewEntity, activity, scene));
        }
    }

    /**
     * Builds JSON with the scene name, msg and an optional status from the first varargs value;
     * for example, scene 2 with status 1 gives scene "purchase", msg and status 1. An unknown
     * scene throws inside the try and is only logged, so no event is sent.
     */
    public static void logRiskEvent(LogEvent event, int scene, String message, int... status) {
        try {
            JSONObject dataJson = new JSONObject();
            // scene 1 is sign-in, scene 2 is purchase
            switch (scene) {
                case 1:
                    dataJson.put("scene", "signin");
                    break;
                case 2:
                    dataJson.put("scene", "purchase");
                    break;
                default:
                    throw new NullPointerException();
            }
            dataJson.put("msg", message);
            if (status.length > 0) {
                dataJson.put("status", status[0]);
            }
            EventTracker.getInstance().logEventWithData(event, dataJson.toString());
        } catch (Exception ex) {
            FCLog.e(ex.getMessage());
        }
    }
}
