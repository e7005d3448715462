/*
 * Turns the server's subscription-recovery response into a list of SubscriptionStoreProduct and
 * hands it to the callback held by the SubscriptionCallback's holder.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.SubscriptionStoreProduct;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.RecoverSubscriptionsResponseEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.SubscribeVerifiedEntity;

import java.util.ArrayList;

public final class RecoverSubscriptionsCallback implements FunctionalCallback2 {

  public final SubscriptionCallback subscriptionCallback;

  public RecoverSubscriptionsCallback(SubscriptionCallback subscriptionCallback) {
    this.subscriptionCallback = subscriptionCallback;
  }

  /**
   * errorObj is the error and responseObj the recovery response. An error is logged and
   * forwarded with no list.
   */
  @Override
  public void onComplete(Object errorObj, Object responseObj) {
    FCSDKError error = (FCSDKError) errorObj;
    RecoverSubscriptionsResponseEntity data = (RecoverSubscriptionsResponseEntity) responseObj;
    if (error != null) {
      ErrorLogger.log(error, "Failed to recover subscriptions: ");
      subscriptionCallback.holder.callback.onComplete(error, null);
    } else {
      ArrayList purchases = new ArrayList();
      // A null response or a null success list yields an empty list rather than an error, so the
      // caller still gets a successful result with size 0.
      if (data != null && data.getSuccess() != null) {
        // Each recovered entry keeps only the store type and product id of its subscription
        // product.
        for (SubscribeVerifiedEntity entity : data.getSuccess()) {
          String storeType = entity.getSubscriptionStoreProduct().getStore();
          String productId = entity.getSubscriptionStoreProduct().getId();
          purchases.add(new SubscriptionStoreProduct(storeType, productId));
        }
      }
      // Example: two entries in success give two products, and the log line reports size 2.
      FCLog.i("Subscriptions recovered successfully, size: " + purchases.size());
      subscriptionCallback.holder.callback.onComplete(null, purchases);
    }
  }
}
