package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.os.Bundle;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;

/**
 * Opens the customer-service page at the built URL in account-cancellation mode.
 */
public final class AccountCancellationStarter implements FunctionalCallback<String> {
    public final CsHelper helper;
    public final Context context;

    public AccountCancellationStarter(CsHelper helper, Context context) {
        this.helper = helper;
        this.context = context;
    }

    @Override
    public void onComplete(String url) {
        String cancellationUrl = url + "&type=0&logOff=1";
        FCLog.d("accountCancellation url: " + cancellationUrl);
        Bundle bundle = new Bundle();
        bundle.putString("url", cancellationUrl);
        bundle.putInt("type", 2);
        CsHelper.launchCustomerService(helper, context, bundle);
    }
}
