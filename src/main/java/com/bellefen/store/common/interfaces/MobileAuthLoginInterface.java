/*
 * Shows the one-click login page and takes word of its failure; the show call receives the entry
 * row, login callback, default account, history flag and the MobileAuthInterface to call back.
 */
package com.bellefen.store.common.interfaces;

import android.app.Activity;

import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.FCStoreError;

/**
 * The one-click login implementation, loaded by name by MobileAuthManager.
 */
public interface MobileAuthLoginInterface {
    void onMobileAuthDialogShow(Activity activity, LoginEntryInterface loginEntry, LoginCallBack loginCallBack,
                                String defaultAccount, boolean hasHistoryEntry, MobileAuthInterface mobileAuth);

    void onMobileAuthLoginFailure(FCStoreError error);
}
