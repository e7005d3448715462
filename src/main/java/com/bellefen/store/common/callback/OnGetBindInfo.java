/*
 * Receives the account's bind info as a JSON string, or a failure message.
 */
package com.bellefen.store.common.callback;

public interface OnGetBindInfo {
    void onSuccess(String bindInfoJson);

    void onFailure(String message);
}
