/*
 * Handles the result of a customer-service update poll. On error it logs and records the poll
 * failure through the helper. On success it stops polling when both the open and new counts are
 * zero, then passes the new count to the registered listener, if one is set.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.CustomerServiceListenerHolder;
import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.repository.entities.cs.CSUpdateEntity;

public final class CustomerServiceUpdateCallback implements FunctionalCallback2 {

    public final CsUpdateCallback manager;

    public CustomerServiceUpdateCallback(CsUpdateCallback manager) {
        this.manager = manager;
    }

    @Override
    public final void onComplete(Object err, Object result) {
        FCSDKError error = (FCSDKError) err;
        CSUpdateEntity entity = (CSUpdateEntity) result;
        if (error != null) {
            ErrorLogger.log(error, "Failed to get cs update: ");
            CsHelper.logPollTicketError(manager.csHelper, error.getErrorCode(), error.getErrorMessage());
        } else {
            // Both counts at zero means nothing is pending, so polling stops with argument true;
            // the listener is still notified, with a count of 0.
            if (entity.getOpenSum() == 0 && entity.getNewSum() == 0) {
                manager.csHelper.stopPolling(true);
            }

            CustomerServiceListenerHolder holder = manager.csHelper.listenerHolder;
            if (holder != null) {
                int newSum = entity.getNewSum();
                FCSDK.CustomerServiceListener listener = holder.listener;
                if (listener != null) {
                    listener.onUpdate(newSum);
                }
            }
        }
    }
}
