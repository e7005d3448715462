package com.bellefen.store.common.callback;

/**
 * Told when the user logged out of the store account, with the logout outcome.
 */
public interface OnLogoutListener {
    void onLogout(String result);
}
