/*
 * Decides when to reveal a debug menu bar and applies debug settings across the shared singletons.
 * Two entry points post a check onto the activity's decor view: one needs developer options turned
 * on and every listed language in the device locale list, and the other compares clipboard text
 * with the current passcode. Showing the bar turns debug mode on. Hiding it turns debug mode off
 * and resets the log, environment and store environment settings. One bar instance is held in a
 * static field, so show, hide and configuration calls all act on the same bar.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.util.Locale;

public class DebugTool {

    /**
     * Languages that must all appear in the device locale list. If any one of them is missing, the
     * locale check fails.
     */
    private static final String[] KEY_LANG_LIST = new String[]{
            "da",
            "et",
            "fi",
            "pl",
    };

    /**
     * Shared by every activity. It is created on the first show with that activity, and cleared on
     * hide so that the next show builds a new bar.
     */
    private static DebugMenuBar mDebugMenuBar;

    public static void checkLocalConfig(final Activity activity) {
        // Posting defers the check to the decor view's message queue instead of running it inside
        // the caller's lifecycle callback.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                boolean checkDevMode = checkDevMode(activity);

                // The locale check runs only when developer options are on, and both checks must
                // pass before the bar is shown.
                if (checkDevMode) {
                    boolean result = checkLocaleList();
                    if (result) {
                        showDebugMenuBar(activity);
                    }
                }
            }
        });
    }

    public static void stopChecking() {
        // Only closes the log writer. Checks that were already posted still run.
        LCXLog.closeWriter();
    }

    /**
     * Check whether the developer options are enabled.
     *
     * @param context in app
     * @return true if enabled
     */
    private static boolean checkDevMode(Context context) {
        try {
            // A missing setting defaults to 0 and counts as disabled. Any lookup failure is logged
            // and also treated as disabled.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
        return false;
    }

    /**
     * Check whether the list of languages contains the target language.
     *
     * @param localeList the list of languages
     * @param language   target language code
     * @return true if contains
     */
    private static boolean contains(LocaleList localeList, String language) {
        // Below API 24 the loop is skipped and the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (int i = 0; i < localeList.size(); i++) {
                Locale locale = localeList.get(i);

                if (locale != null) {
                    String localeLanguage = locale.getLanguage();

                    if (!TextUtils.isEmpty(localeLanguage)) {
                        // Only the language part is compared, ignoring case and country, so a
                        // locale of fi-FI or FI matches "fi".
                        if (localeLanguage.equalsIgnoreCase(language)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check whether the list of languages contains the control languages.
     * control language keys: {@link #KEY_LANG_LIST }
     * The method only supports API 24 or above.
     *
     * @return true if contains
     */
    private static boolean checkLocaleList() {
        // Below API 24 this returns false, so the locale route can open the bar only on API 24 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                LocaleList localeList = LocaleList.getDefault();

                for (String lang : KEY_LANG_LIST) {
                    // Every key must be present. For example, a list of da, et and fi without pl
                    // returns false at "pl".
                    if (!contains(localeList, lang)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Check passcode from clipboard.
     */
    public static void checkClipboard(final Activity activity) {
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure while reading the clipboard or building the passcode is caught
                    // below and logged as a warning.
                    String text = AppUtil.getClipboardText(activity);
                    LCXLog.d("Check clipboard text");

                    // The passcode is computed again on each check, so it follows the current day
                    // step. On a match the clipboard is cleared before the bar appears.
                    if (PasscodeVerifier.getPasscode().equals(text)) {
                        AppUtil.clearClipboard(activity);
                        showDebugMenuBar(activity);
                    }
                } catch (Exception e) {
                    LCXLog.w("Check clipboard error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sets the log flag in all three stores, then opens or closes the log writer. History files
     * are deleted only when logging is turned off and clearLogHistory is true.
     */
    public static void setDebugLog(Context context, boolean debugLog, boolean clearLogHistory) {
        CommonCapabilities.getInstance().setDebugLog(debugLog);
        LocalDataStore.getInstance().setDebugLog(debugLog);
        PluginDataStore.getInstance().setLogEnable(debugLog);
        if (debugLog) {
            LCXLog.initWriter(context);
        } else {
            LCXLog.closeWriter();
            if (clearLogHistory) {
                LCXLog.clearFiles(context, true);
            }
        }
    }

    /**
     * setDebugMode passes null here when debug mode is turned off.
     */
    public static void setDebugEnv(String env) {
        CommonCapabilities.getInstance().setDebugEnv(env);
        LocalDataStore.getInstance().setDebugEnv(env);
    }

    public static void setDebugStoreEnv(String env) {
        LocalDataStore.getInstance().setDebugStoreEnv(env);
    }

    public static boolean isDebugMode() {
        return CommonCapabilities.getInstance().isDebugMode();
    }

    /**
     * Turning debug mode on sets only the flag and leaves the log and environment settings as they
     * were. Turning it off first resets logging (clearing history) and both environments, and then
     * clears the flag.
     */
    public static void setDebugMode(Context context, boolean debugMode) {
        if (debugMode) {
            CommonCapabilities.getInstance().setDebugMode(true);
            LocalDataStore.getInstance().setDebugMode(true);

        } else {
            setDebugLog(context, false, true);
            setDebugEnv(null);
            setDebugStoreEnv(null);
            CommonCapabilities.getInstance().setDebugMode(false);
            LocalDataStore.getInstance().setDebugMode(false);
        }
    }

    public static void showDebugMenuBar(Activity activity) {
        // Debug mode is set on every call, even when the bar is already showing.
        setDebugMode(activity, true);
        if(mDebugMenuBar == null) {
            mDebugMenuBar = new DebugMenuBar(activity);
        }
        // The popup event is logged only when the bar goes from hidden to shown. The restricted
        // variant is used while the agreement is not accepted.
        if(!mDebugMenuBar.isShowing()) {
            if(CommonCapabilities.getInstance().isAgreementAccepted()) {
                PluginDataStore.getInstance().logEvent(LogEvent.DEBUG_TOOL_POPUP);
            } else {
                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.DEBUG_TOOL_POPUP);
            }
            mDebugMenuBar.show(activity);
        }
    }

    public static void hideDebugMenuBar(Context context) {
        // Debug mode is turned off even when no bar exists.
        setDebugMode(context, false);
        if(mDebugMenuBar != null) {
            mDebugMenuBar.dismiss();
            mDebugMenuBar = null;
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if(mDebugMenuBar != null) {
            mDebugMenuBar.onConfigurationChanged(activity, newConfig);
        }
    }

}
