package com.bellefen.store.common.callback;

import com.bellefen.store.common.utils.FCStoreError;

import java.util.Map;

/**
 * Result of binding an account type to the signed-in user.
 */
public interface BindCallBack {
    void onSuccess(String changeType, Map<String, Object> changeValues, String alterMsg);

    void onError(FCStoreError error);
}
