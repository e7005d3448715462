/*
 * Keeps a cache of share providers, one per recognised share type, and routes share requests and
 * Activity lifecycle events to them. Providers are created lazily by getProvider. It resolves a
 * type string through ShareType, loads the named class with the Activity's class loader, and
 * stores the instance under the enum's canonical name. init pre-creates and initialises providers
 * for a list of types, share creates one on demand if needed, and the lifecycle methods walk
 * whatever is cached at that moment. getShareTypes reports the cache keys, so it lists only
 * providers that loaded successfully.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.share;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.ShareInterface;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareManager {

    /**
     * Keyed by the ShareType type name rather than the caller's string, so differently cased
     * spellings of one type share one instance; as a HashMap its iteration order is unspecified.
     */
    private final Map<String, ShareInterface> mProviders = new HashMap<>();

    /**
     * A repeated or differently cased type returns the cached instance, and init is called on it
     * again for each occurrence; unknown types are skipped without a log line, unloadable ones
     * after logging.
     */
    public void init(final Activity activity, final List<String> authTypes) {
        for (String type : authTypes) {
            ShareInterface shareInterface = getProvider(activity, type);
            if (shareInterface != null) {
                shareInterface.init(activity);
            }
        }
    }

    /**
     * Returns the live map itself, so changes made by the caller affect the cache that the
     * lifecycle methods iterate.
     */
    public Map<String, ShareInterface> getProviders() {
        return mProviders;
    }

    private ShareInterface getProvider(final Activity activity, final String type) {
        ShareType shareType = ShareType.find(type);
        if (shareType == null) {
            return null;
        }

        // Cache hit: return the existing instance without constructing it again or calling init.
        ShareInterface provider = mProviders.get(shareType.getTypeName());
        if (provider != null) {
            return provider;
        }

        try {
            String className = shareType.getClassName();
            Class<?> adProviderClass = activity.getClassLoader().loadClass(className);
            Constructor<?> constructor = adProviderClass.getConstructor();
            provider = (ShareInterface) constructor.newInstance();
            // Only successfully constructed providers are cached; a failure leaves no entry, so a
            // later call with the same type tries loading again.
            mProviders.put(shareType.getTypeName(), provider);
        } catch (Exception e) {
            LCXLog.e("Get share provider failed: " +  e.getMessage());
            provider = null;
        }
        return provider;
    }

    /**
     * The callback runs synchronously with the current cache keys in HashMap order; the list is
     * empty when nothing has loaded.
     */
    public void getShareTypes(FunctionalCallback<List<String>> callback) {
        List<String> shareTypes = new ArrayList<>();
        for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
            shareTypes.add(entry.getKey());
        }
        callback.onComplete(shareTypes);
    }

    /**
     * A null shareObject returns without invoking the callback, so a caller waiting on it gets no
     * answer in that case.
     */
    public void share(final Activity activity, final ShareObject shareObject, final LCXSDK.ShareResultCallback callback) {
        if (shareObject == null) {
            return;
        }
        String shareType = shareObject.shareType;
        // This may create and cache a provider that init never saw; such a provider is not passed
        // to init here but will receive later lifecycle callbacks.
        ShareInterface provider = getProvider(activity, shareType);
        if (provider != null) {
            provider.share(activity, shareObject, new FunctionalCallback2<LCXCommonError, String>() {
                @Override
                public void onComplete(LCXCommonError lcxCommonError, String result) {
                    // Provider errors are converted to the public LCXError form before reaching
                    // the caller; the error path passes a null result and the success path a null
                    // error.
                    if(lcxCommonError != null) {
                        LCXError lcxError = LCXErrorFactory.fromCommonError(lcxCommonError);
                        LCXLog.e("Share failed: " + lcxError);
                        if (callback != null) {
                            callback.onComplete(lcxError, null);
                        }
                    } else {
                        LCXLog.d("Share success: " + result);
                        if (callback != null) {
                            callback.onComplete(null, result);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                // The error is built and logged only when a callback exists; with none, a missing
                // provider goes unreported.
                LCXError lcxError = new LCXErrorImpl(LCXErrorCode.SYSTEM_ERROR, "ShareProvider not found");
                LCXLog.e("Share failed: " + lcxError);
                callback.onComplete(lcxError, null);
            }
        }
    }

    /**
     * Each lifecycle method has a single try around the whole loop, so an exception from one
     * provider ends that pass and providers later in iteration order miss this event.
     */
    public void onCreate(final Activity activity) {
        try {
            for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
                entry.getValue().onCreate(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onStart(final Activity activity) {
        try {
            for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
                entry.getValue().onStart(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onRestart(final Activity activity) {
        try {
            for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
                entry.getValue().onRestart(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onResume(final Activity activity) {
        try {
            for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
                entry.getValue().onResume(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onPause(final Activity activity) {
        try {
            for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
                entry.getValue().onPause(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onStop(final Activity activity) {
        try {
            for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
                entry.getValue().onStop(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onDestroy(final Activity activity) {
        try {
            for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
                entry.getValue().onDestroy(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onNewIntent(final Activity activity, final Intent intent) {
        try {
            for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
                entry.getValue().onNewIntent(activity, intent);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        try {
            for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
                entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onConfigurationChanged(final Activity activity, final Configuration newConfig) {
        try {
            for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
                entry.getValue().onConfigurationChanged(activity, newConfig);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        try {
            for(Map.Entry<String, ShareInterface> entry : mProviders.entrySet()){
                entry.getValue().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }
}
