/*
 * Converts the server's purchase summary entities into public PurchaseSummary objects and passes
 * them to the app callback. Each entity gives one summary with store, product id, count, amount
 * and currency, kept in the same order. On error the callback gets the error and a null list.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.PurchaseSummary;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.ServerPurchaseSummaryEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class SummaryCallbackAdapter implements FunctionalCallback2 {
  public final FCSDK.GetPurchaseSummaryCallback callback;

  public SummaryCallbackAdapter(FCSDK.GetPurchaseSummaryCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onComplete(Object arg1, Object arg2) {
    FCSDKError error = (FCSDKError) arg1;
    // Unchecked cast; a null list together with a null error would throw in the loop below.
    List<ServerPurchaseSummaryEntity> entity = (List<ServerPurchaseSummaryEntity>) arg2;

    if (error != null) {
      ErrorLogger.log(error, "Failed to fetch purchase summary: ");
      this.callback.onComplete(error, null);
      return;
    }

    FCLog.i("Fetching purchase summary from server success.");
    List<PurchaseSummary> parsedResponse = new ArrayList<PurchaseSummary>();
    for (ServerPurchaseSummaryEntity t: entity) {
      // getStoreProduct is called twice for each entity and must not return null.
      String storeStr = t.getStoreProduct().getStore();
      String idStr = t.getStoreProduct().getId();
      int number = t.getCount();
      BigDecimal amount = t.getAmount();
      String currency = t.getCurrencyCode();
      parsedResponse.add(new PurchaseSummary(storeStr, idStr, number, amount, currency));
    }

    FCLog.i("Fetching purchase summary success, size: " + parsedResponse.size());
    // An empty server list gives an empty list, not null, and a logged size of 0.
    this.callback.onComplete(null, parsedResponse);
  }
}
