package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Activity;
import android.content.Context;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;

/**
 * Share channel contract. The outcome is returned through the callback as an FCCommonError or a
 * String.
 */
public interface ShareInterface extends BaseInterface {
    void init(Activity activity);

    void share(Activity activity, ShareObject shareObject, FunctionalCallback2<FCCommonError, String> callback);

    /**
     * Whether the channel can share on this device (its app is installed, for example).
     */
    boolean isAvailable(Context context);
}
