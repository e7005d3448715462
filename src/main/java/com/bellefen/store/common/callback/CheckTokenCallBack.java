package com.bellefen.store.common.callback;

/**
 * Tells whether a login provider still holds a valid token.
 */
public interface CheckTokenCallBack {
    void onChecked(boolean isValid);
}
