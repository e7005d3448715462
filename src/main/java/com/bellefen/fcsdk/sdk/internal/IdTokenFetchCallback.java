package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;

/**
 * Builds the customer-service parameters with the fetched id token, or without one when the fetch
 * failed, and hands them to the waiting callback.
 */
public final class IdTokenFetchCallback implements FCSDK.GetIdTokenCallback {
    public final CsHelper helper;
    public final FunctionalCallback callback;
    public final Context context;

    public IdTokenFetchCallback(CsHelper helper, FunctionalCallback callback, Context context) {
        this.helper = helper;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onComplete(FCSDKError error, String idToken) {
        callback.onComplete(CsHelper.buildCustomerServiceUrl(context, error == null ? idToken : null));
    }
}
