/*
 * Handles the reply to fetching unfinished store subscriptions, the first step of recovering
 * subscriptions. A fetch error is logged and passed to the caller. If unfinished subscriptions
 * exist, a SYSTEM_ERROR is logged and passed on, and recovery stops. Otherwise the store's
 * subscription info is requested on the main thread. That request gets a SubscriptionCallback
 * built around this adapter, which carries the caller's callback and activity into the next step.
 * On the two failure paths the callback receives (error, null).
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;

/**
 * First step of recovering subscriptions: unfinished store subscriptions must be retried first;
 * without any, the store's subscription info is fetched (SubscriptionCallback).
 */
public final class RecoverSubscriptionsCallbackAdapter implements FunctionalCallback2<FCSDKError, IncompletePurchasesEntity> {
    /**
     * The caller's result callback, used here for failures and kept for SubscriptionCallback to
     * finish the flow.
     */
    public final FCSDK.RecoverSubscriptionsResultCallback callback;
    /**
     * Kept so the store's subscription info can be requested with this activity.
     */
    public final Activity activity;

    public RecoverSubscriptionsCallbackAdapter(FCSDK.RecoverSubscriptionsResultCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onComplete(FCSDKError error, IncompletePurchasesEntity entity) {
        if (error != null) {
            ErrorLogger.log(error, "Failed to fetch incomplete subscriptions: ");
            callback.onComplete(error, null);
            return;
        }
        FCLog.i("Fetching incomplete subscriptions from store success.");
        // A null error is taken to mean a non-null entity, so the entity is not checked for null
        // here.
        if (entity.isIncompletePurchaseExist()) {
            FCSDKError retError = new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, "Recover subscription failed: incomplete subscriptions exist.");
            ErrorLogger.log(retError, "Failed to recover subscriptions: ");
            callback.onComplete(retError, null);
            return;
        }
        FCLog.i("The incomplete subscriptions receipts aren't exist.");
        // Passing this adapter lets SubscriptionCallback read callback and activity from its
        // public fields.
        EventTracker.getInstance().getSubscriptionInfoOnMainThread(activity, new SubscriptionCallback(this));
    }
}
