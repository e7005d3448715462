package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

import java.util.ArrayList;

/**
 * The store's subscription info: sent to the server to recover the subscriptions. A store error
 * is not surfaced; empty info means nothing to recover.
 */
public final class SubscriptionCallback implements FunctionalCallback2<FCCommonError, String> {
    public final RecoverSubscriptionsCallbackAdapter holder;

    public SubscriptionCallback(RecoverSubscriptionsCallbackAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onComplete(FCCommonError error, String info) {
        if (TextUtils.isEmpty(info)) {
            FCLog.i("Recoverable subscription isn't exist.");
            holder.callback.onComplete(null, new ArrayList<>());
            return;
        }
        FCLog.i("Fetching subscription receipt info from store success.");
        FCLog.d("Subscription receipt info: " + info);
        RequestDispatcher.getInstance().recoverSubscriptions(info, new RecoverSubscriptionsCallback(this));
    }
}
