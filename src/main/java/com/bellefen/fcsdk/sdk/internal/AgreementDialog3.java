package com.bellefen.fcsdk.sdk.internal;

import android.content.res.Configuration;

/**
 * What callers use to drive an agreement UI: listener, lifecycle, orientation changes, show and
 * dismiss.
 */
public interface AgreementDialog3 {

    /**
     * The listener gets true when the user accepted and false when they declined.
     */
    void setResultListener(BooleanResultCallback listener);

    void resume();

    void pause();

    void release();

    void onConfigurationChanged(Configuration newConfig);

    void show();

    void dismiss();

}
