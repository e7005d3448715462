/*
 * Timer task that runs one customer-service poll. Signed-in users first request an ID token, with
 * the update callback passed on; others call the callback directly with a URL built from a null
 * second argument. Any exception is logged and recorded as a poll error with code -1.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.common.FCLog;

import java.util.TimerTask;

public final class GovTimerTask extends TimerTask {

    public final CsHelper owner;
    public final Context context;

    public GovTimerTask(CsHelper owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            CsHelper helper = owner;
            Context applicationContext = context.getApplicationContext();
            CsUpdateCallback callback = new CsUpdateCallback(helper);
            if (SessionManager.getInstance().isSignedIn()) {
                FCSDK.getIdToken(new IdTokenFetchCallback(helper, callback, applicationContext));
            } else {
                callback.onComplete(CsHelper.buildCustomerServiceUrl(applicationContext, null));
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
            CsHelper.logPollTicketError(owner, -1, e.getMessage());
        }
    }
}
