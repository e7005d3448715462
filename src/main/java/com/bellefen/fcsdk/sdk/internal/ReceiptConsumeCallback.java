package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.PurchaseResult;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;

import java.util.ArrayList;

/**
 * Reports the outcome of consuming receipts to the retry callback.
 */
public final class ReceiptConsumeCallback implements FunctionalCallback2 {
  public final FCSDK.RetryIncompleteSubscriptionsResultCallback callback;
  public final ArrayList receipts;
  public final PurchaseResult purchaseResult;

  public ReceiptConsumeCallback(
      ProductRepository purchaseManager,
      ArrayList receipts,
      FCSDK.RetryIncompleteSubscriptionsResultCallback callback,
      PurchaseResult purchaseResult) {
    this.receipts = receipts;
    this.callback = callback;
    this.purchaseResult = purchaseResult;
  }

  /**
   * errorObj is the store error and resultObj the finish result. On error the code is mapped to
   * an FCSDKErrorCode and the receipts are logged. On success the store result is logged, but the
   * caller receives the purchaseResult given at construction.
   */
  @Override
  public void onComplete(Object errorObj, Object resultObj) {
    FCCommonError commonError = (FCCommonError) errorObj;
    StoreFinishPurchaseResult result = (StoreFinishPurchaseResult) resultObj;
    if (commonError != null) {
      InternalSDKError error =
          new InternalSDKError(
              FCSDKErrorCode.find(commonError.errorCode.getErrorCode()),
              commonError.errorMessage,
              commonError.internalError);
      FCLog.e("Failed to consume receipts: " + error);
      ProductTracker.logConsumeError(null, true, null, receipts, error, true);
      callback.onComplete(error, null);
    } else {
      FCLog.i("Receipts successfully consumed.");
      ProductTracker.logConsumeSuccess(null, true, null, result, true);
      callback.onComplete(null, purchaseResult);
    }
  }
}
