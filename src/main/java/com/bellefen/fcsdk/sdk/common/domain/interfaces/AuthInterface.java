package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;

/**
 * A third-party sign-in provider. signIn hands back the provider's token first and the error
 * second, as StoreInterface.signIn does.
 */
public interface AuthInterface extends BaseInterface {
    void signIn(Activity activity, FunctionalCallback2<String, FCCommonError> callback);

    void signOut(Activity activity, FunctionalCallback<FCCommonError> callback);
}
