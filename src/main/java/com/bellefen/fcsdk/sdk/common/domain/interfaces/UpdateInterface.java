package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Activity;

/**
 * A store's own in-app update flow.
 */
public interface UpdateInterface {
    void init(Activity activity);

    void update(Activity activity, UpdateCallback callback);

    interface UpdateCallback {
        /**
         * The user left the update without installing it.
         */
        void onCancel();
    }
}
