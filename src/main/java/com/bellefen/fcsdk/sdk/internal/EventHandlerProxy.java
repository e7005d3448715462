/*
 * Stands between the SDK and the game's event handler, and every callback is passed on to
 * `handler` when one is set. Init and sign-in completions first log analytics events and reset
 * SessionManager progress flags. Sign-in success also closes any rating popup. confirmSignIn puts
 * the account cancellation check in front of a successful sign-in and signs out instead when the
 * user chooses to proceed with cancellation.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.widget.PopupWindow;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKActivation;
import com.bellefen.fcsdk.sdk.FCSDKAnnouncement;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKInitializer;
import com.bellefen.fcsdk.sdk.FCSDKUpdater;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.PurchaseResult;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class EventHandlerProxy implements FCSDK.EventHandler {
    /**
     * The single proxy that the SDK reports to.
     */
    public static final EventHandlerProxy instance = new EventHandlerProxy();

    /**
     * When null, callbacks still do their own bookkeeping, but the events go nowhere.
     */
    public FCSDK.EventHandler handler;

    @Override
    public void onInitComplete(FCSDKError error, FCSDKInitializer initializer) {
        if (error == null) {
            //Collect initialization success data.
            try {
                JSONObject data = new JSONObject();
                // The payload is a JSON object with one "signature" key holding the bundle seed
                // id.
                data.put("signature", CommonCapabilities.getInstance().getBundleSeedId());
                EventTracker.getInstance().logEventWithData(LogEvent.FC_INIT_SUCCESS, data.toString());
            } catch (Exception e) {
                FCLog.e(e.getMessage(), e);
                // If the payload cannot be built, success is still recorded, without data.
                EventTracker.getInstance().logEvent(LogEvent.FC_INIT_SUCCESS);
            }
        } else {
            //Collect initialization failure data.
            String errorStr = "";
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("code", error.getErrorCode());
                map.put("msg", error.getErrorMessage());
                // Produces a payload such as {"code":…,"msg":…} from the error's code and message.
                errorStr = new JSONObject(map).toString();
            } catch (Exception e) {
                FCLog.e(e.getMessage(), e);
            }
            EventTracker.getInstance().logRestrictedWithData(LogEvent.FC_INIT_ERROR, errorStr);
        }
        // Cleared on both success and failure, and before the game's handler runs.
        SessionManager.getInstance().initInProgress = false;

        if (handler != null) {
            handler.onInitComplete(error, initializer);
        }
    }

    @Override
    public void onUpdate(FCSDKUpdater updater) {
        if (handler != null) {
            handler.onUpdate(updater);
        }
    }



    @Override
    public void onActivation(FCSDKActivation activation) {
        if (handler != null) {
            handler.onActivation(activation);
        }
    }

    @Override
    public void onSignInComplete(FCSDKError error, FCSDKUser user) {
        // Cleared first, for both outcomes, before anything else can fail.
        SessionManager.getInstance().signInInProgress = false;

        if (error == null) {
            // A successful sign-in marks rating as not showing in both places and closes any open
            // rating popup, dropping its reference.
            DialogHelper.ratingShowing = false;
            CommonCapabilities.getInstance().setRatingShowing(false);
            PopupWindow ratingPopup = DialogHelper.popupWindow;
            if (ratingPopup != null) {
                ratingPopup.dismiss();
                DialogHelper.popupWindow = null;
            }
        } else {
            //Collect login error data.
            String errorStr = "";
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("code", error.getErrorCode());
                map.put("msg", error.getErrorMessage());
                errorStr = new JSONObject(map).toString();
            } catch (Exception e) {
                FCLog.e(e.getMessage(), e);
            }
            // Login failures send the same code/msg JSON shape as init failures.
            EventTracker.getInstance().logEventWithData(LogEvent.LOGIN_ERROR, errorStr);
        }

        if (handler != null) {
            handler.onSignInComplete(error, user);
        }
    }

    @Override
    public void onAnnouncement(FCSDKAnnouncement announcement) {
        if (handler != null) {
            handler.onAnnouncement(announcement);
        }
    }

    @Override
    public void onAutoRestorePurchases(FCSDKError error, PurchaseResult result) {
        if (handler != null) {
            handler.onAutoRestorePurchases(error, result);
        }
    }

    @Override
    public void onRemoteMessage(String key, String text) {
        if (handler != null) {
            handler.onRemoteMessage(key, text);
        }
    }

    @Override
    public void onSignOutComplete(String username) {
        if (handler != null) {
            handler.onSignOutComplete(username);
        }
    }

    /**
     * Delivers a successful sign-in only once the cancellation check reports false, passing a null
     * error with the user. On true the user is signed out, and onSignInComplete is not called
     * here.
     */
    public void confirmSignIn(final Activity activity, final FCSDKUser user) {
        AccountCancellationManager.instance.checkAccountCancellation(activity, new AccountCancellationListener() {
            @Override
            public void onResult(boolean cancelable) {
                if (cancelable) {
                    FCSDK.signOut(activity);
                    return;
                }
                if (handler != null) {
                    handler.onSignInComplete(null, user);
                }
            }
        });
    }
}
