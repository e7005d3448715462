package com.bellefen.store.common.callback;

/**
 * Credential handed back to the SDK after a store login, or the error that ended it.
 */
public interface OnGetCredential {
    void onGetToken(String loginMethodJson, String credentialJson);

    void onError(int errorCode, String errorMsg);
}
