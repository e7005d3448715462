/*
 * Error path of a store recovery: an error code and message, with no success method.
 */
package com.bellefen.store.common.callback;

public interface OnStoreRecovery {
    void onError(int errorCode, String errorMsg);
}
