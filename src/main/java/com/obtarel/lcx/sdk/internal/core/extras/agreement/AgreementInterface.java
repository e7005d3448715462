package com.obtarel.lcx.sdk.internal.core.extras.agreement;

import android.content.res.Configuration;

/**
 * What callers use to drive an agreement UI: listener, lifecycle, orientation changes, show and
 * dismiss.
 */
public interface AgreementInterface {

    void setListener(Listener listener);

    void onResume();

    void onPause();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void show();

    void dismiss();

    interface Listener {
        /**
         * agree is true when the user accepted and false when they declined.
         */
        void onChecked(boolean agree);
    }

}
