/*
 * Continues a purchase after the pay sign request. On error it logs the failure, records a
 * purchase error for the order and reports the error through ProductRepository.invokeCallback. On
 * success it stores the sign on the order entity and starts the store purchase on the main thread.
 * The activity, product, repository, order and result callback go on in a PurchaseCallbackData for
 * the next step.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.PurchaseResultAdapter;
import com.bellefen.fcsdk.sdk.Product;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;

public final class PaySignCallback implements FunctionalCallback2 {
  public final ProductRepository owner;
  public final Product product;
  public final CreatePurchaseResponseEntity entity;
  public final PurchaseResultAdapter callback;
  public final Activity activity;
  /**
   * Passed unchanged to purchaseOnMainThread.
   */
  public final String extra;

  public PaySignCallback(
      Activity activity,
      PurchaseResultAdapter callback,
      Product product,
      ProductRepository manager,
      CreatePurchaseResponseEntity orderResponse,
      String extra) {
    this.owner = manager;
    this.product = product;
    this.entity = orderResponse;
    this.callback = callback;
    this.activity = activity;
    this.extra = extra;
  }

  @Override
  public final void onComplete(Object arg1, Object arg2) {
    FCSDKError error = (FCSDKError) arg1;
    String paySign = (String) arg2;

    if (error != null) {
      ErrorLogger.log(error, "Failed to fetch kuaishou pay sign: ");
      ProductTracker.logPurchaseError(product, false, entity.getId(), error);
      ProductRepository.invokeCallback(owner, error, callback);
      return;
    }

    // Set on the entity before the purchase starts, so the PurchaseCallbackData built below
    // carries an entity that already holds the sign.
    entity.setPurchaseInfo(paySign);
    EventTracker.getInstance().purchaseOnMainThread(
        activity,
        entity.getId(),
        extra,
        false,
        product,
        paySign,
        new PurchaseCallbackData(activity, callback, product, owner, entity));
  }
}
