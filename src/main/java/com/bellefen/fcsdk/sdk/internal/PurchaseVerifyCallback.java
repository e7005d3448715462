/*
 * Handles one poll of a purchase verification. A request error or PURCHASE_IS_PROCESSING polls
 * again with the remaining time. PURCHASE_SUCCESS reports success with a null error. Any other
 * status, or no entity at all, reports SERVER_ERROR. Every report passes verifier.timeoutMillis as
 * its first argument.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.PurchaseVerifyResponseEntity;

/**
 * Callback for fetching the result of {@link TimedRequestTask}.
 */
public final class PurchaseVerifyCallback implements FunctionalCallback2<PurchaseVerifyResponseEntity,
                FCSDKError> {

    public final TimedRequestTask verifier;

    public final long startTime;

    public PurchaseVerifyCallback(TimedRequestTask verifier, long startTime) {
        this.verifier = verifier;
        this.startTime = startTime;
    }

    @Override
    public void onComplete(PurchaseVerifyResponseEntity entity, FCSDKError error) {
        // 重试处理
        int retrySeconds = verifier.timeoutMillis + 1;
        // Example: verifier.timeoutMillis of 4 gives retrySeconds 5 and a 5000 ms budget; if 1200
        // ms have passed since startTime, 3800 ms are left. timeLeft is clamped so it never goes
        // below zero.
        long timeoutMillis = retrySeconds * 1000L;
        long timeUsed = System.currentTimeMillis() - startTime;
        long timeLeft = Math.max(timeoutMillis - timeUsed, 0L);

        if (error != null) {
            FCLog.e("Server error when retry purchase verify.");
            // A request error is retried with the same url and result callback, unlike an unknown
            // status, which ends the polling.
            verifier.session.pollPurchaseVerify(verifier.url, retrySeconds, timeLeft, verifier.callback);
            return;
        }

        if (entity != null) {
            String status = entity.getStatus();
            if ("PURCHASE_SUCCESS".equals(status)) { // PURCHASE_SUCCESS, the result is OK
                verifier.callback.onComplete(
                        verifier.timeoutMillis, null);

            } else if ("PURCHASE_IS_PROCESSING".equals(status)) { // still processing, need retry
                FCLog.i("Purchase verify is in processing.");
                verifier.session.pollPurchaseVerify(verifier.url, retrySeconds, timeLeft, verifier.callback);

            } else { // neither SUCCESS nor PROCESSING, server error
                // The unknown status string itself becomes the error message.
                verifier.callback.onComplete(
                        verifier.timeoutMillis, new InternalSDKError(FCSDKErrorCode.SERVER_ERROR, status));
            }
        } else {
            // A null entity without an error means the response could not be read.
            verifier.callback.onComplete(
                    verifier.timeoutMillis, new InternalSDKError(FCSDKErrorCode.SERVER_ERROR, "parsing response error"));
        }
    }
}
