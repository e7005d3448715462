/*
 * Shared relay between the SDK core and the app's event handler. Each interface callback is
 * forwarded to the registered handler only when one is set, and is dropped otherwise. Before
 * forwarding, init and sign-in completion clear progress flags in the shared data container and
 * log analytics events through the plugin data store, with the error code and message packed as a
 * JSON memo. A sign-in response first goes through an account-cancellation status check, which
 * either signs the user out or reports the user as signed in. The handler can be replaced at any
 * time through the setter, and later callbacks go to whichever handler is set then.
 */
package com.obtarel.lcx.sdk.internal.core;

import android.app.Activity;

import com.obtarel.lcx.sdk.LCXActivation;
import com.obtarel.lcx.sdk.LCXAnnouncement;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXInitializer;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.LCXUpdater;
import com.obtarel.lcx.sdk.LCXUser;
import com.obtarel.lcx.sdk.PurchaseResult;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.AccountCancellationProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.RatingReminder;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKCallbackHandler implements LCXSDK.EventHandler {

    /**
     * Created eagerly. The private constructor keeps this the only instance, so every caller
     * shares one handler field.
     */
    private static final SDKCallbackHandler instance = new SDKCallbackHandler();
    /**
     * Target for forwarded events. It is null until the setter is called, and while it is null
     * every forward is skipped without notice.
     */
    private LCXSDK.EventHandler eventHandler;

    private SDKCallbackHandler() {
    }

    public static SDKCallbackHandler getInstance() {
        return instance;
    }

    public void setEventHandler(LCXSDK.EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public void onInitComplete(LCXError error, LCXInitializer initializer) {
        logInitComplete(error);
        // Cleared on success and on error alike, and before the app handler runs, so the flag is
        // already off inside that callback.
        DataContainer.getInstance().setInitializing(false);
        if (eventHandler != null) {
            eventHandler.onInitComplete(error, initializer);
        }
    }

    /**
     * A null error counts as success. Success goes through logEvent, while failure goes through
     * logRestrictedEvent.
     */
    private void logInitComplete(LCXError error) {
        if (error == null) {
            logInitSuccess();
        } else {
            logInitError(error);
        }
    }

    private void logInitSuccess() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("signature", CommonCapabilities.getInstance().getBundleSeedId());
            PluginDataStore.getInstance().logEvent(LogEvent.LCX_INIT_SUCCESS, jsonObject.toString());
        } catch (Exception e) {
            // If building the JSON fails, the success event is still logged, just without the
            // signature memo.
            LCXLog.e(e.getMessage(), e);
            PluginDataStore.getInstance().logEvent(LogEvent.LCX_INIT_SUCCESS);
        }
    }

    private void logInitError(LCXError error) {
        // Stays empty if building the JSON fails, so the restricted error event is still logged,
        // with an empty memo.
        String memo = "";
        try {
            Map<String, Object> map = new HashMap();
            map.put("code", error.getErrorCode());
            map.put("msg", error.getErrorMessage());
            memo = new JSONObject(map).toString();
        } catch (Exception e) {
            LCXLog.e(e.getMessage(), e);
        }
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.LCX_INIT_ERROR, memo);
    }

    @Override
    public void onRemoteMessage(String type, String data) {
        if (eventHandler != null) {
            eventHandler.onRemoteMessage(type, data);
        }
    }

    @Override
    public void onUpdate(LCXUpdater updater) {
        if (eventHandler != null) {
            eventHandler.onUpdate(updater);
        }
    }

    @Override
    public void onAnnouncement(LCXAnnouncement announcement) {
        if (eventHandler != null) {
            eventHandler.onAnnouncement(announcement);
        }
    }

    @Override
    public void onActivation(LCXActivation activation) {
        if (eventHandler != null) {
            eventHandler.onActivation(activation);
        }
    }

    @Override
    public void onSignOutComplete(String extra) {
        if (eventHandler != null) {
            eventHandler.onSignOutComplete(extra);
        }
    }

    @Override
    public void onSignInComplete(LCXError error, LCXUser signInResult) {
        // Cleared first, before logging and forwarding, whether sign-in succeeded or failed.
        DataContainer.getInstance().setSignInProgress(false);

        // Only failures are logged here, as LOGIN_ERROR with the code and message as JSON. On
        // failure to build it, the memo stays empty.
        if (error != null) {
            String memo = "";
            try {
                Map<String, Object> map = new HashMap();
                map.put("code", error.getErrorCode());
                map.put("msg", error.getErrorMessage());
                memo = new JSONObject(map).toString();
            } catch (Exception e) {
                LCXLog.e(e.getMessage(), e);
            }
            PluginDataStore.getInstance().logEvent(LogEvent.LOGIN_ERROR, memo);
        }

        // Runs on every completion, success or failure. It disables the rating reminder and then
        // calls its onDestroy hook.
        RatingReminder.setCanShow(false);
        RatingReminder.onDestroy();

        if (eventHandler != null) {
            eventHandler.onSignInComplete(error, signInResult);
        }
    }

    /**
     * Forwards straight to the app handler, not through onSignInComplete above, so the progress
     * flag, error logging and rating-reminder steps are skipped. A true status means the account
     * is signed out instead of the user being reported to the app.
     */
    public void onSignInResponse(final Activity activity, final LCXUser user) {
        AccountCancellationProvider.getInstance().checkStatus(activity, status -> {
            if (status) {
                LCXSDK.signOut(activity);
            } else {
                if (eventHandler != null) {
                    eventHandler.onSignInComplete(null, user);
                }
            }
        });
    }

    @Override
    public void onAutoRestorePurchases(LCXError error, PurchaseResult purchaseResult) {
        if (eventHandler != null) {
            eventHandler.onAutoRestorePurchases(error, purchaseResult);
        }
    }
}
