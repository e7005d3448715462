package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.os.Bundle;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;

/**
 * Opens the customer-service page at the built URL. In customer-service mode the type tells the
 * page whether the user is signed in (0) or not (3); in account-cancellation mode the page opens
 * its log-off view.
 */
public final class CustomerServiceStarter implements FunctionalCallback<String> {
    public final CsHelper helper;
    public final Context context;
    public final boolean accountCancellation;

    public CustomerServiceStarter(CsHelper helper, Context context, boolean accountCancellation) {
        this.helper = helper;
        this.context = context;
        this.accountCancellation = accountCancellation;
    }

    @Override
    public void onComplete(String url) {
        String csUrl = accountCancellation ? url + "&type=0&logOff=1"
                : url + "&type=" + (SessionManager.getInstance().isSignedIn() ? 0 : 3);
        FCLog.d("cs url:" + csUrl);
        Bundle bundle = new Bundle();
        bundle.putString("url", csUrl);
        bundle.putInt("type", accountCancellation ? 2 : 1);
        CsHelper.launchCustomerService(helper, context, bundle);
    }
}
