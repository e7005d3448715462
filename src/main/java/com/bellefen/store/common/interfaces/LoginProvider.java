/*
 * Contract each third-party login plugin fills: the host forwards lifecycle events and activity
 * results, then drives login, logout, bind, token check, extra actions and friend lists, each
 * answering through its own callback.
 */
package com.bellefen.store.common.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.store.common.callback.BindCallBack;
import com.bellefen.store.common.callback.CheckTokenCallBack;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.callback.LogoutCallBack;
import com.bellefen.store.common.callback.OnExtrasCallBack;
import com.bellefen.store.common.callback.OnGetFriends;
import com.bellefen.store.common.utils.FCStoreError;

/**
 * A third-party login plugin. LoginManager loads it by name
 * ("com.bellefen.store.fcstore.auth.&lt;type&gt;.&lt;Type&gt;LoginProvider") through a public
 * no-argument constructor.
 */
public interface LoginProvider {
    /**
     * The only lifecycle call that receives the activity; the lifecycle calls after it take none.
     */
    void onCreate(Activity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void login(Activity activity, LoginCallBack callBack);

    void logout(LogoutCallBack callBack);

    void bind(Activity activity, BindCallBack callBack);

    void checkToken(CheckTokenCallBack callBack);

    void doExtras(String tag, OnExtrasCallBack callBack);

    void getFriendsList(boolean isAll, OnGetFriends onGetFriends);

    boolean isInstalledApp();

    /**
     * These two are calls into the provider, the reverse direction of LoginCallBack; the failure
     * form carries an FCStoreError.
     */
    void onLoginSuccess();

    void onLoginFailure(FCStoreError error);
}
