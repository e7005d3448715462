/*
 * Store account of the user: open id, account name and advertising id, or an error.
 */
package com.bellefen.store.common.callback;

public interface OnGetStoreAccount {
    void onSuccess(String openId, String accountName, String advertisingId);

    void onError(int errorCode, String errorMsg);
}
