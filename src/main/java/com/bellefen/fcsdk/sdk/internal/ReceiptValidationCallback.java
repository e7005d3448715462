/*
 * Handles the server's retry result for receipt validation of the purchase held in
 * StorePurchaseData. On success it logs retry and verify success. It then calls finishPurchase
 * with the receipt and a list holding only the original order id, and hands the result on to
 * ConsumeReceiptsCallback. On error it logs retry and verify errors and reports the error to the
 * purchase callback.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.purchase.StorePurchaseResult;

import java.util.Collections;
import java.util.List;

public final class ReceiptValidationCallback implements FunctionalCallback2 {
  public final StorePurchaseData owner;

  public ReceiptValidationCallback(StorePurchaseData context) {
    this.owner = context;
  }

  @Override
  public final void onComplete(Object arg1, Object arg2) {
    // Unboxed with intValue in both branches, so a null status code throws.
    Integer statusCode = (Integer) arg1;
    FCSDKError error = (FCSDKError) arg2;

    if (error == null) {
      PurchaseCallbackData data = owner.callbackData;
      ProductRepository manager = data.repository;
      StorePurchaseResult result = owner.result;
      ProductTracker.logPurchaseVerifyRetrySuccess(data.entity.getId(), statusCode.intValue(), result);
      FCLog.i("Server validate the receipts successfully.");
      ProductTracker.logPurchaseVerifySuccess(data.product, false, data.entity.getId(), result);
      // The same unmodifiable one-element list goes to finishPurchase and to
      // ConsumeReceiptsCallback.
      List list = Collections.singletonList(result.getOriginalOrderId());
      EventTracker.getInstance().finishPurchase(
          data.activity,
          false,
          data.entity.getId(),
          result.getReceipt(),
          list,
          new ConsumeReceiptsCallback(
              manager, data.product, data.entity, list, data.callback, data.activity));
    } else {
      ErrorLogger.log(error, "Failed to validate receipts from server: ");
      PurchaseCallbackData data = owner.callbackData;
      ProductTracker.logPurchaseVerifyRetryError(data.entity.getId(), statusCode.intValue(), error);
      ProductTracker.logPurchaseVerifyError(data.product, false, data.entity.getId(), error);
      // On failure finishPurchase is not called, so the receipt is left unfinished by this path.
      ProductRepository.invokeCallback(data.repository, error, data.callback);
    }
  }
}
