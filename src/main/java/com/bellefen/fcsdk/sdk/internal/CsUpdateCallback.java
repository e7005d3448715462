/*
 * Receives the parameters for a customer-service update and sends the request when they are
 * non-empty, wrapping this object in a CustomerServiceUpdateCallback to handle the reply. Null or
 * empty parameters are logged and reported to CsHelper's poll-ticket error log with code -1.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;

public final class CsUpdateCallback implements FunctionalCallback {
    public final CsHelper csHelper;

    public CsUpdateCallback(CsHelper csHelper) {
        this.csHelper = csHelper;
    }

    @Override
    public final void onComplete(Object paramsObj) {
        String params = (String) paramsObj;
        if (!TextUtils.isEmpty(params)) {
            CustomerServiceUpdateCallback callback = new CustomerServiceUpdateCallback(this);

            RequestDispatcher.requestCsUpdate(params, callback);
            return;
        }
        FCLog.e("Failed to get cs update: params error.");
        CsHelper.logPollTicketError(csHelper, -1, "params error");
    }
}
