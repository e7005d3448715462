/*
 * Timer task that, when run, sends a request to the stored URL and passes the result to a
 * PurchaseVerifyCallback built from this task and its start time, so that callback can read the
 * session, timeout and callback fields.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

import java.util.TimerTask;

public final class TimedRequestTask extends TimerTask {
    public final ProductRepository session;
    public final String url;
    public final int timeoutMillis;
    public final FunctionalCallback2 callback;
    public TimedRequestTask(ProductRepository session, String url, int timeoutMillis, FunctionalCallback2 callback) {
        this.session = session;
        this.url = url;
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }


    @Override
    public void run() {
        // The start time is taken just before dispatch, so it marks when this run's request began.
        long startedAt = System.currentTimeMillis();
        RequestDispatcher.getInstance().dispatch(url, new PurchaseVerifyCallback(this, startedAt));
    }
}
