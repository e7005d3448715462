package com.bellefen.store.fcstore.auth.settings;

import com.bellefen.store.common.utils.FCStoreError;

/**
 * Server reply of an account setting request, or the error that kept it from arriving.
 */
public interface SettingCallBack {
    void onSuccess(String response);

    void onError(FCStoreError error);
}
