/*
 * Declares what a store account module must offer: the host forwards each activity lifecycle event
 * and result, asks for credentials, account, bind info and friends through callbacks, and opens
 * account pages and the floating menu bar.
 */
package com.bellefen.store.common.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.bellefen.store.common.callback.OnGetBindInfo;
import com.bellefen.store.common.callback.OnGetCredential;
import com.bellefen.store.common.callback.OnGetFriends;
import com.bellefen.store.common.callback.OnGetStoreAccount;
import com.bellefen.store.common.callback.OnLogoutListener;

/**
 * The store account module as the SDK's store provider sees it: login, account functions, menu
 * bar, agreements and the activity lifecycle.
 */
public interface AuthInterface {
    /**
     * Each lifecycle method receives the activity, so an implementation need not keep it between
     * calls.
     */
    void onCreate(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void getStoreCredential(Activity activity, OnGetCredential onGetCredential);

    void getStoreAccount(Activity activity, OnGetStoreAccount onGetStoreAccount);

    void getAccountBindInfo(OnGetBindInfo onGetBindInfo);

    void getFriendsList(boolean batch, OnGetFriends onGetFriends);

    /**
     * Takes no callback; the only logout notice declared here is the OnLogoutListener given to
     * setOnLogoutListener.
     */
    void logout(Activity activity);

    void setOnLogoutListener(Activity activity, OnLogoutListener onLogoutListener);

    /**
     * 0 account centre, 1 customer service, 3 privacy agreement, 4 user agreement.
     */
    void additionalFunction(Activity activity, int type);

    /**
     * 0 privacy agreement, 1 user agreement.
     */
    void showAgreement(Activity activity, int type);

    void scanCode(Activity activity);

    void showMenuBar(Activity activity);

    /**
     * gravity chooses where the bar sits; the one-argument overload leaves that choice to the
     * implementation.
     */
    void showMenuBar(Activity activity, int gravity);

    void hideMenuBar(Activity activity);
}
