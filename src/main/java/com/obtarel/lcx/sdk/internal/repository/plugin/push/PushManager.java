/*
 * Chooses a single push provider at runtime and relays Activity lifecycle events to it. init maps
 * a type string through PushType to a class name, loads that class with the Activity's class
 * loader, and builds it with its public no-argument constructor. The instance is kept in mProvider
 * and then initialised with the listener. Every lifecycle method afterwards forwards to that
 * instance only when one exists, so calls made before a successful init do nothing.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.push;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.PushInterface;

import java.lang.reflect.Constructor;

public class PushManager {

    /**
     * The single active provider; each successful creation replaces it, and it is set to null when
     * loading or construction throws.
     */
    private PushInterface mProvider;
    /**
     * Type string as passed to init, stored only when a provider was obtained, so it keeps the
     * caller's spelling rather than the enum's name.
     */
    private String mType;

    /**
     * Calling init again with a known type replaces the previous provider without calling any
     * teardown on it.
     */
    public void init(final Activity activity, final String type, final PushInterface.PushListener listener) {
        PushInterface provider = getProvider(activity, type);
        if (provider != null) {
            mType = type;
            provider.init(activity, listener);
        }
    }

    public PushInterface getProvider() {
        return mProvider;
    }

    public String getPushType() {
        return mType;
    }

    /**
     * An unrecognised type returns null before mProvider is touched, so an earlier provider and
     * mType survive; a load or construction failure instead clears mProvider but leaves mType as
     * it was.
     */
    private PushInterface getProvider(final Activity activity, final String type) {
        PushType pushType = PushType.find(type);
        if (pushType == null) {
            return null;
        }
        try {
            String className = pushType.getClassName();
            Class<?> adProviderClass = activity.getClassLoader().loadClass(className);
            Constructor<?> constructor = adProviderClass.getConstructor();
            // Any exception here, such as the class being absent from the build or not
            // implementing PushInterface, is caught below.
            mProvider = (PushInterface) constructor.newInstance();
        } catch (Exception e) {
            LCXLog.e("Get push provider failed: " +  e.getMessage());
            mProvider = null;
        }
        return mProvider;
    }

    /**
     * Each forwarding method catches Exception and only logs its message, so a provider exception
     * does not reach the calling Activity callback; Errors are not caught.
     */
    public void onCreate(final Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onCreate(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onStart(final Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onStart(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onRestart(final Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onRestart(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onResume(final Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onResume(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onPause(final Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onPause(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onStop(final Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onStop(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onDestroy(final Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onDestroy(activity);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onNewIntent(final Activity activity, final Intent intent) {
        try {
            if (mProvider != null) {
                mProvider.onNewIntent(activity, intent);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        try {
            if (mProvider != null) {
                mProvider.onActivityResult(activity, requestCode, resultCode, data);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onConfigurationChanged(final Activity activity, final Configuration newConfig) {
        try {
            if (mProvider != null) {
                mProvider.onConfigurationChanged(activity, newConfig);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        try {
            if (mProvider != null) {
                mProvider.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }
}
