/*
 * Reports a failed currency code lookup; it declares no success method.
 */
package com.bellefen.store.common.callback;

public interface OnGetCurrencyCode {
    void onFailure(String message);
}
