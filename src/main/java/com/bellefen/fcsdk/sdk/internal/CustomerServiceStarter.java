package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.os.Bundle;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;

/**
 * Opens the customer-service page at the built URL. The type tells the page whether the user is
 * signed in (0) or not (3).
 */
public final class CustomerServiceStarter implements FunctionalCallback<String> {
    public final CsHelper helper;
    public final Context context;

    public CustomerServiceStarter(CsHelper helper, Context context) {
        this.helper = helper;
        this.context = context;
    }

    @Override
    public void onComplete(String url) {
        int type = SessionManager.getInstance().isSignedIn() ? 0 : 3;
        String csUrl = url + "&type=" + type;
        FCLog.d("cs url:" + csUrl);
        Bundle bundle = new Bundle();
        bundle.putString("url", csUrl);
        bundle.putInt("type", 1);
        CsHelper.launchCustomerService(helper, context, bundle);
    }
}
