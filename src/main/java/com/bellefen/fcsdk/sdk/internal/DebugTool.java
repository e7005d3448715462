/*
 * Static helpers that switch the SDK's debug tooling on and off and show the debug dialog.
 * initDebugMode runs with an activity: in debug mode it clears log files, enables store and file
 * logging when debug logging is on, and shows the tool; otherwise an intent extra or a particular
 * store id can still bring the tool up. showDebugTool keeps one dialog per activity and logs the
 * popup event. When debug features are enabled in local storage, it reads their JSON and uses
 * reflection to replace the startup flow and the sign-in and purchase managers with debug
 * versions. toggleDebugMode(false) resets the persisted debug settings under fc_debug_tool.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.Capabilities;
import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DebugTool {
    /**
     * Cached dialog, rebuilt whenever the activity tracked in debugDialogActivity changes.
     */
    public static DebugToolDialog debugDialog;
    /**
     * Held weakly; its target is compared with the current activity to decide whether debugDialog
     * must be rebuilt.
     */
    private static WeakReference<Activity> debugDialogActivity;

    /**
     * Language codes that isSupportedLocale requires to all be present in the device's locale
     * list.
     */
    public static final String[] supportedLanguages = {"da", "et", "fi", "pl"};

    public static void initDebugMode(Activity activity) {
        if (CommonCapabilities.getInstance().isDebugMode()) {
            // Old log files are cleared before a new writer may be opened below.
            FCLog.clearFiles(activity, false);

            if (CommonCapabilities.getInstance().isDebugLog()) {
                EventTracker tracker = EventTracker.getInstance();
                if (SessionManager.getInstance().useStore) {
                    // Enabling store logging can throw; the failure is only logged so debug setup
                    // continues.
                    try {
                        tracker.storeHelper.store.setLogEnable(true);
                    } catch (Exception e) {
                        FCLog.e(e.getMessage());
                    }
                }

                FCLog.initWriter(activity);
            }

            showDebugTool(activity);
        }
        else {
            Intent intent = activity.getIntent();
            if (intent != null && intent.getBooleanExtra("debugModel", false)) {
                showDebugTool(activity);
            }
            else if (StoreTypeMapper.getStoreId(Capabilities.getInstance().getStoreType()) == 14) {
                activity.getWindow().getDecorView().post(new DebugModeRunnable(activity));
            }
        }
    }

    public static void showDebugTool(Activity activity) {
        // Showing the tool also turns debug mode on and stores DebugModeEnabled as true.
        toggleDebugMode(activity, true);

        // A new dialog is created when none exists, when the weak reference was never set or has
        // been cleared, or when it belongs to a different activity.
        if (debugDialog == null || debugDialogActivity == null || debugDialogActivity.get() != activity) {
            debugDialog = new DebugToolDialog(activity);
            debugDialogActivity = new WeakReference<>(activity);
        }

        if (!debugDialog.isShowing()) {
            // The popup event goes through the full logger only after the agreement is accepted;
            // before that it goes through the restricted path.
            if (CommonCapabilities.getInstance().isAgreementAccepted()) {
                EventTracker.getInstance().logEvent(LogEvent.DEBUG_TOOL_POPUP);
            } else {
                EventTracker.getInstance().logRestricted(LogEvent.DEBUG_TOOL_POPUP);
            }
            // Posted to the decor view's message queue rather than shown directly.
            activity.getWindow().getDecorView().post(new DebugDialogShowRunnable(debugDialog, activity));
        }

        // 调试功能开关
        if (LocalStorage.getInstance().readBoolean("fc_debug_tool", "DebugFeatureEnabled")) {
            JSONObject debugFeatures = null;

            if (LocalStorage.getInstance().readBoolean("fc_debug_tool", "DebugFeatureEnabled")) {
                String readString = LocalStorage.getInstance().readString("fc_debug_tool", "DebugFeatureData");
                // An empty or malformed DebugFeatureData leaves debugFeatures null, so no flow is
                // replaced.
                if (!TextUtils.isEmpty(readString)){
                    try {
                        FCLog.d("Debug feature data: " + readString);
                        debugFeatures = new JSONObject(readString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (debugFeatures != null) {
                // 启动流程
                if (debugFeatures.has("init") || debugFeatures.has("preAnn") ||
                        debugFeatures.has("postAnn") || debugFeatures.has("update")) {
                    try {
                        Field serviceHubField = FCSDK.class.getDeclaredField("sdkInternal");
                        serviceHubField.setAccessible(true);
                        serviceHubField.set(null, new StartupFlow(activity, debugFeatures));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 登录流程
                if (debugFeatures.has("auth")) {
                    // Each reflective swap fails on its own and only prints its stack trace, so
                    // one failing swap does not stop the next.
                    try {
                        // The auth key swaps the signInManager field on the ServiceHub instance
                        // for a DebugSignInManager.
                        Field authHubField = ServiceHub.class.getDeclaredField("signInManager");
                        authHubField.setAccessible(true);
                        authHubField.set(ServiceHub.getInstance(), new DebugSignInManager(debugFeatures));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 充值流程
                if (debugFeatures.has("payment")) {
                    try {
                        // The payment key likewise swaps purchaseManager for a
                        // DebugPaymentErrorInterceptor.
                        Field paymentField = ServiceHub.class.getDeclaredField("purchaseManager");
                        paymentField.setAccessible(true);
                        paymentField.set(ServiceHub.getInstance(), new DebugPaymentErrorInterceptor(debugFeatures));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the developer-options flag. A missing value defaults to 0, and any exception is logged
     * and treated as disabled.
     */
    public static boolean isDevelopmentSettingsEnabled(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        } catch (Exception e) {
            FCLog.e(e.getMessage());
            return false;
        }
    }

    /**
     * Returns true only when each language in supportedLanguages matches, ignoring case, the
     * language of some entry in the default LocaleList. For example, a list of da, et, fi and pl
     * returns true, while da and fi alone fail at et and return false. Below API 24, or on an
     * exception, it returns false.
     */
    public static boolean isSupportedLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                LocaleList locales = LocaleList.getDefault();
                int targetLen = supportedLanguages.length;
                for (int i = 0; i < targetLen; i++) {
                    String language = supportedLanguages[i];
                    boolean exists = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        for (int j = 0; j < locales.size(); j++) {
                            Locale locale = locales.get(j);
                            if (locale != null) {
                                String localeLanguage = locale.getLanguage();
                                if (!TextUtils.isEmpty(localeLanguage)) {
                                    if (localeLanguage.equalsIgnoreCase(language)) {
                                        exists = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        return false;
                    }

                    if (!exists) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                FCLog.e(e.getMessage());
            }
        }
        return false;
    }

    public static void toggleDebugMode(Activity activity, boolean debugOn) {
        if (debugOn) {
            CommonCapabilities.getInstance().setDebugMode(true);
            LocalStorage.getInstance().writeBoolean("fc_debug_tool", "DebugModeEnabled", true);
        } else {
            // Turning debug off clears logging first: the flag, store logging, the file writer and
            // the log files are all reset before the environment overrides.
            CommonCapabilities.getInstance().setDebugLog(false);
            LocalStorage.getInstance().writeBoolean("fc_debug_tool", "DebugLogEnabled", false);
            EventTracker tracker = EventTracker.getInstance();
            if (SessionManager.getInstance().useStore) {
                try {
                    tracker.storeHelper.store.setLogEnable(false);
                } catch (Exception e) {
                    FCLog.e(e.getMessage());
                }
            }
            FCLog.closeWriter();
            FCLog.clearFiles(activity, true);

            // Environment overrides are set to null both in memory and in storage.
            CommonCapabilities.getInstance().setDebugEnv(null);
            LocalStorage.getInstance().writeString("fc_debug_tool", "DebugFCEnv", null);
            CommonCapabilities.getInstance().setDebugStoreEnv(null);
            LocalStorage.getInstance().writeString("fc_debug_tool", "DebugStoreEnv", null);
            // The store sandbox flag ends up false both in memory and in storage.
            boolean isStoreSandBox = "sandbox".equals(null);
            CommonCapabilities.getInstance().setStoreSandBox(isStoreSandBox);
            LocalStorage.getInstance().writeBoolean("fc_debug_tool", "DebugStoreSandBox", isStoreSandBox);

            CommonCapabilities.getInstance().setDebugMode(false);
            LocalStorage.getInstance().writeBoolean("fc_debug_tool", "DebugModeEnabled", false);

            // Debug features are disabled and their JSON removed, so a later showDebugTool swaps
            // in no debug managers.
            LocalStorage.getInstance().writeBoolean("fc_debug_tool", "DebugFeatureEnabled", false);
            LocalStorage.getInstance().writeString("fc_debug_tool", "DebugFeatureData", null);
        }
    }
}
