package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;

/**
 * Share channel contract. The outcome is returned through the callback as an LCXCommonError or a
 * String.
 */
public interface ShareInterface extends BaseInterface {
    void init(Activity activity);

    void share(Activity activity, ShareObject shareObject, FunctionalCallback2<LCXCommonError, String> callback);
}
