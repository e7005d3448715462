/*
 * Adapts the internal callback of the subscription-record request to the app's
 * GetSubscriptionRecordCallback. The app gets either an error with null records, or no error with
 * a non-null list.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.SubscriptionRecord;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.SubscribeVerifyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's subscription records into public SubscriptionRecord objects.
 */
public final class SubscriptionRecordCallbackAdapter implements FunctionalCallback2<FCSDKError, List<SubscribeVerifyEntity.SubscriptionRecordEntity>> {
    public final FCSDK.GetSubscriptionRecordCallback callback;

    public SubscriptionRecordCallbackAdapter(FCSDK.GetSubscriptionRecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(FCSDKError error, List<SubscribeVerifyEntity.SubscriptionRecordEntity> records) {
        // An error wins even if records came with it, so the app then gets null and never a
        // partial list.
        if (error != null) {
            ErrorLogger.log(error, "Failed to fetch subscription records: ");
            callback.onComplete(error, null);
            return;
        }
        List<SubscriptionRecord> result = new ArrayList<>();
        // A reply that did not parse gives an empty list.
        if (records != null) {
            for (SubscribeVerifyEntity.SubscriptionRecordEntity record : records) {
                // Store and product id come from each record's store product; the list keeps the
                // server's order, one SubscriptionRecord per entity.
                result.add(new SubscriptionRecord(record.getStoreProduct().getStore(), record.getStoreProduct().getId(),
                        record.getEndDate(), record.isRevoked(), record.isFreeTrial()));
            }
        }
        FCLog.i("Fetching subscription records success, size: " + result.size());
        callback.onComplete(null, result);
    }
}
