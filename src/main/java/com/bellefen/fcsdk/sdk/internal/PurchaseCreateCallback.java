/*
 * Handles the server reply to a purchase-creation request and decides how the purchase flow
 * continues. Success goes to ProductRepository.handlePurchaseEntity with the same activity,
 * product, order id and result adapter. Errors split three ways. An unbound minority status opens
 * MinorityConfirmDialog, whose close, confirm and cancel listeners take over the flow. A risk
 * error goes to RiskControlManager with a callback that can resume the purchase. Any other error
 * ends the purchase and reports it.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.MinorityTextEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;

import org.json.JSONObject;

public final class PurchaseCreateCallback implements FunctionalCallback2 {
    public final ProductRepository purchaseManager;
    public final Activity activity;
    public final Product product;
    public final String orderId;
    public final PurchaseResultAdapter callback;

    public PurchaseCreateCallback(ProductRepository purchaseManager, Activity activity, Product product, String orderId, PurchaseResultAdapter callback) {
        this.purchaseManager = purchaseManager;
        this.activity = activity;
        this.product = product;
        this.orderId = orderId;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Object taskErr, Object taskResult) {
        FCSDKError error = (FCSDKError) taskErr;
        CreatePurchaseResponseEntity result = (CreatePurchaseResponseEntity) taskResult;
        if (error != null) {
            ErrorLogger.log(error, "Failed to create transaction id from server: ");
            if (error.getErrorCode() == FCSDKErrorCode.PURCHASE_MINORITY_NOT_BIND.getErrorCode()) {
                FCLog.e("User minority info has not been bound.");
                // The confirmation text comes from MinorityTextHolder; without non-empty content
                // no dialog is shown, and the purchase ends with the original error.
                MinorityTextEntity minorityText = MinorityTextHolder.minorityTextEntity;
                if (minorityText != null && !TextUtils.isEmpty(minorityText.getContent())) {
                    MinorityConfirmDialog dialog = new MinorityConfirmDialog(this.activity);
                    dialog.closeListener = new MinorityCloseListener(this.purchaseManager, this.product, error, this.callback);
                    dialog.confirmListener = new MinorityConfirmListener(this.purchaseManager, this.activity, this.product, this.orderId, this.callback);
                    dialog.cancelListener = new MinorityCancelListener(this.purchaseManager, this.product, error, this.callback, this.activity, this.orderId);
                    dialog.show();
                    // Progress is neither finished nor reported here, because the dialog listeners
                    // now hold the callback and complete the purchase.
                    return;
                }
                FCLog.e("Minority confirm text is empty.");
                PurchaseProgress.finish(this.product);
                this.callback.onComplete(error);
                return;
            }
            if (error.getErrorCode() == FCSDKErrorCode.RISK_ERROR.getErrorCode()) {
                // Progress is not finished here either; RiskReviewPurchaseCallback receives
                // everything needed to resume or end the purchase.
                RiskControlManager.instance.handleRiskError(this.activity, 2, error,
                        new RiskReviewPurchaseCallback(this.purchaseManager, this.activity, this.product, this.orderId, this.callback));
                return;
            }
            // PurchaseProgress.finish runs before the callback on each path that ends the purchase
            // in this method.
            PurchaseProgress.finish(this.product);
            this.callback.onComplete(error);
            GovernmentPolicyManager policyManager = GovernmentPolicyManager.instance;
            int errorCode = error.getErrorCode();
            String errorMessage = error.getErrorMessage();
            try {
                // After the error is reported, a CN-region purchase-limit error becomes a
                // synthetic response with code "9993000" and the server message, so
                // checkRealNameAuth shows the pay-limit dialog. That message must be a JSON object
                // string.
                if (CommonCapabilities.getInstance().isRegionCN()
                        && errorCode == FCSDKErrorCode.PURCHASE_REACHED_LIMIT.getErrorCode()) {
                    JSONObject object = new JSONObject();
                    object.put("code", "9993000");
                    object.put("message", errorMessage);
                    policyManager.checkRealNameAuth(this.activity, object);
                }
            } catch (Exception exception) {
                // Failures here are only logged, because the caller has already received the
                // error.
                FCLog.e(exception.getMessage(), exception);
            }
        } else {
            ProductRepository.handlePurchaseEntity(this.activity, this.callback, this.product, this.purchaseManager, result, this.orderId);
        }

    }
}
