/*
 * Creates auth providers on demand and keeps one per auth type. A type string is resolved through
 * TypeNameMapper, the matching class is loaded with the activity's class loader and built through
 * its public no-argument constructor, and the instance is cached in providers. signIn and signOut
 * look up or create the provider the same way and delegate to it, reporting SYSTEM_ERROR through
 * the callback when none can be had. The lifecycle methods forward each activity callback only to
 * providers cached so far, so init or an earlier lookup must run first for a provider to see them.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.AuthInterface;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthProviderRegistry {

    /**
     * Keyed by the TypeNameMapper type name, so type strings that differ only in case share one
     * provider.
     */
    public final Map<String, AuthInterface> providers = new HashMap<>();

    /**
     * Builds a provider for each listed type ahead of time so that lifecycle forwarding reaches
     * it. Unknown types and load failures are only logged and skipped, and types already cached
     * are not rebuilt.
     */
    public void init(Activity activity, List<String> authTypes) {
        for(String type : authTypes) {
            getProvider(activity, type);
        }
    }

    /**
     * Returns the live map itself, not a copy, so entries added or removed through it change what
     * getProvider and the lifecycle methods see.
     */
    public Map<String, AuthInterface> getProviders() {
        return providers;
    }

     /**
     * get auth provider
     */

    public AuthInterface getProvider(Activity activity, String type) {
        // An unmapped type returns null before the cache is consulted, and nothing is stored for
        // it.
        TypeNameMapper authType = TypeNameMapper.find(type);
        if(authType == null) {
            return null;
        }

        AuthInterface provider = providers.get(authType.getTypeName());
        if(provider != null) {
            return provider;
        }

        try {
            String className = authType.getClassName();
            // Any failure here is logged and yields null: the class is absent from the loader,
            // there is no public no-argument constructor, the constructor throws, or the class
            // does not implement AuthInterface. Nothing is cached, so the next call tries to load
            // the class again.
            Class<?> c = activity.getClassLoader().loadClass(className);
            Constructor<?> con = c.getConstructor();
            provider = (AuthInterface) con.newInstance();
            providers.put(authType.getTypeName(), provider);
        } catch (Exception e) {
            FCLog.e("Get auth provider failed: " + e.getMessage());
            provider = null;
        }

        return provider;
    }

    /**
     * Interfaces defined in AuthInterface
     */

    public void signIn(
            Activity activity,
            String type,
            final FunctionalCallback2<String, FCCommonError> callback
    ) {
        // A null provider means the type is unmapped or its class could not be built. The callback
        // then gets a null result with SYSTEM_ERROR, and a null callback is simply skipped.
        AuthInterface provider = getProvider(activity, type);
        if(provider != null) {
            provider.signIn(activity, callback);
        } else if(callback != null) {
            callback.onComplete(
                    null,
                    new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "AuthProvider not found")
            );
        }
    }

    public void signOut(
            Activity activity,
            String type,
            final FunctionalCallback<FCCommonError> callback
    ) {
        // Uses the same fallback as signIn, with the error as the callback's only argument.
        AuthInterface provider = getProvider(activity, type);
        if(provider != null) {
            provider.signOut(activity, callback);
        } else if(callback != null) {
            callback.onComplete(
                    new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "AuthProvider not found")
            );
        }
    }

    public void showUserCenter(Activity activity) {
        //Currently, not implemented.
    }

    /**
     * Activity lifecycle methods, just forward to all auth providers
     */

    public void onCreate(Activity activity) {
        // The try wraps the whole loop, so the first provider to throw stops delivery to the
        // remaining ones. Because providers is a HashMap, the order of delivery among providers is
        // not defined.
        try {
            for(Map.Entry<String, AuthInterface> entry : providers.entrySet()) {
                entry.getValue().onCreate(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    public void onStart(Activity activity) {
        try {
            for(Map.Entry<String, AuthInterface> entry : providers.entrySet()) {
                entry.getValue().onStart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    public void onRestart(Activity activity) {
        try {
            for(Map.Entry<String, AuthInterface> entry : providers.entrySet()) {
                entry.getValue().onRestart(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    public void onResume(Activity activity) {
        try {
            for(Map.Entry<String, AuthInterface> entry : providers.entrySet()) {
                entry.getValue().onResume(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    public void onPause(Activity activity) {
        try {
            for(Map.Entry<String, AuthInterface> entry : providers.entrySet()) {
                entry.getValue().onPause(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    public void onStop(Activity activity) {
        try {
            for(Map.Entry<String, AuthInterface> entry : providers.entrySet()) {
                entry.getValue().onStop(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    public void onDestroy(Activity activity) {
        try {
            for(Map.Entry<String, AuthInterface> entry : providers.entrySet()) {
                entry.getValue().onDestroy(activity);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        try {
            for(Map.Entry<String, AuthInterface> entry : providers.entrySet()) {
                entry.getValue().onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    /**
     * Every cached provider receives the same requestCode and resultCode, whatever request they
     * belong to, until one of them throws.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        try {
            for(Map.Entry<String, AuthInterface> entry : providers.entrySet()) {
                entry.getValue().onActivityResult(activity, requestCode, resultCode, intent);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        try {
            for(Map.Entry<String, AuthInterface> entry : providers.entrySet()) {
                entry.getValue().onConfigurationChanged(activity, newConfig);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }

    public void onRequestPermissionsResult(
            Activity activity,
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        try {
            for(Map.Entry<String, AuthInterface> entry : providers.entrySet()) {
                entry.getValue().onRequestPermissionsResult(
                        activity, requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
    }
}
