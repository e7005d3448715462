package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * Posted after sign-in: shows the age-rating badge if it may still show by then.
 */
public final class RatingShowRunnable implements Runnable {
    @Override
    public void run() {
        if (DialogHelper.ratingShowing && DialogHelper.instance != null) {
            FCLog.i("Show rating reminder.");
            DialogHelper.instance.showView();
        }
    }
}
