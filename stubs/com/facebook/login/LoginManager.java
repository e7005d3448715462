// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. There is no Facebook app or
// web login here: a login ends at once, on the main thread, with an error to every registered
// callback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Callbacks are kept here by CallbackManager, not registered with it, and logOut clears only the
 * access token, whereas the SDK also clears the current Profile.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new ConcurrentHashMap<>();
    private String authType;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public LoginManager setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookException error = new FacebookException("Facebook login is not available (auth type " + authType + ")");
        new Handler(Looper.getMainLooper()).post(() -> {
            for (FacebookCallback<LoginResult> callback : callbacks.values()) {
                callback.onError(error);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
