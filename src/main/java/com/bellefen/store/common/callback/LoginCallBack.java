package com.bellefen.store.common.callback;

import com.bellefen.store.common.utils.FCStoreError;

/**
 * Outcome of a login: the method used and the provider's or server's result.
 */
public interface LoginCallBack {
    void onSuccess(String loginMethod, String result);

    void onError(FCStoreError error);

    void onCancel();
}
