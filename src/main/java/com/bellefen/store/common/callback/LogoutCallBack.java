/*
 * Outcome of a logout: the login method logged out, or the error.
 */
package com.bellefen.store.common.callback;

import com.bellefen.store.common.utils.FCStoreError;

public interface LogoutCallBack {
    void onSuccess(String loginMethod);

    void onError(FCStoreError error);
}
