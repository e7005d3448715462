/*
 * Runs the SDK sign-in flow as a chain of asynchronous steps. signIn checks the session, may
 * schedule the age-rating popup and asks the store for an id token. preSignIn, fetchVerifiedToken
 * and verifyUser each start one request and hand its result to a callback that holds this manager.
 * handleSignInResult finishes a successful sign-in, while onSignInFailed and signOut reset the
 * session and sign out of the store. signIn, preSignIn and fetchVerifiedToken report an exception
 * thrown while starting their request as SYSTEM_ERROR through onSignInFailed.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.common.utils.RatingUtils;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.SignInEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.event.SendUserEventsRequestEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.event.SessionEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.event.UserEventEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.AgeLimitModuleEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class SignInManager {
    public void signIn(Activity activity, String storeType) {
        FCLog.i("Sign in with store type: " + storeType);
        SessionManager sessionMgr = SessionManager.getInstance();
        // A second call while a sign-in is pending is dropped without notifying the game.
        if (sessionMgr.signInInProgress) {
            FCLog.e("Sign in is in progress.");
            return;
        }
        // An existing session is confirmed to the game instead of starting a new sign-in, and the
        // in-progress flag is not set.
        if (sessionMgr.isSignedIn()) {
            FCLog.i("The user already signed in before.");
            FCSDKUser user = sessionMgr.user;
            EventHandlerProxy.instance.confirmSignIn(activity, user);
            return;
        } else {
            sessionMgr.signInInProgress = true;
        }

        // The review flag is cleared at the start, so only a review raised during this sign-in
        // makes handleSignInResult sign the user out again.
        RiskControlManager.instance.reviewing = false;
        if (CommonCapabilities.getInstance().isRegionCN()) {
            AgeLimitModuleEntity module = AgeLimitState.ageLimitEntity;
            if (module == null) {
                FCLog.d("No age limit info.");
            } else {
                int level = module.getLevel();
                // The rating popup is prepared only in the CN region with a positive age-limit
                // level. A runnable posted one second later on the decor view shows it, and each
                // time its content click listener is replaced with one tied to this activity.
                if (level > 0) {
                    DialogHelper.ratingShowing = true;
                    CommonCapabilities.getInstance().setRatingShowing(true);
                    // The rating popup is created once and reused afterwards
                    if (DialogHelper.instance == null) {
                        // The popup is built with the level from the first sign-in that needs it;
                        // later levels do not rebuild it.
                        DialogHelper.instance = new DialogHelper(activity, level);
                        RatingUtils.init(new PopupRatingController());
                    }
                    DialogHelper ratingPopup = DialogHelper.instance;
                    ratingPopup.getContentView().setOnClickListener(new TopActivityClickListener(activity, ratingPopup));
                    View decorView = activity.getWindow().getDecorView();
                    decorView.postDelayed(new RatingShowRunnable(), 1000L);
                }
            }
        }

        FCLog.i("Fetching store id token.");
        EventTracker.getInstance().logEvent(LogEvent.LOGIN_INIT);
        // Control continues in StoreIdTokenCallback once the store answers; only exceptions thrown
        // while starting the request are caught here.
        try {
            EventTracker.getInstance().signIn(activity, storeType,
                    new StoreIdTokenCallback(this, activity, storeType));
        } catch (Exception e) {
            String msg = e.getMessage();
            FCSDKError error = new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, msg);
            FCLog.e("Failed to fetch and handle store id token: " + error);
            onSignInFailed(activity, error);
        }
    }

    /**
     * Reports the error to the game, clears the session and signs out of the store, reading the
     * store type from local storage when the cleared session holds none.
     */
    public static void onSignInFailed(Activity activity, FCSDKError error) {
        FCLog.i("Sign in failed.");
        EventHandlerProxy.instance.onSignInComplete(error, null);
        SessionManager.getInstance().clear();
        SessionManager sessionMgr = SessionManager.getInstance();
        if (TextUtils.isEmpty(sessionMgr.storeType)) {
            sessionMgr.storeType = LocalStorage.getStoredStoreType();
        }
        String storeType = sessionMgr.storeType;
        EventTracker.getInstance().signOut(activity, storeType, new SignOutCallback2());
    }

    /**
     * Passes self, the id token and the store type to PreSignInCallback, and sends the id token
     * with a fresh verification token.
     */
    public static void preSignIn(SignInManager self, Activity activity, String storeType, String storeIdToken) {
        FCLog.i("Fetching pre sign-in info.");
        try {
            String vt = VerificationTokenHelper.getVerificationToken(CommonCapabilities.getInstance());
            RequestDispatcher.getInstance().fetchPreSignInInfo(storeType, vt, storeIdToken,
                    new PreSignInCallback(self, activity, storeIdToken, storeType));
        } catch (Exception e) {
            String msg = e.getMessage();
            FCSDKError error = new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, msg);
            FCLog.e("Failed to fetch and handle pre sign-in info: " + error);
            onSignInFailed(activity, error);
        }
    }

    /**
     * Sends the store id token, activation code and store type detail with a fresh verification
     * token; VerifiedTokenCallback continues with the response.
     */
    public final void fetchVerifiedToken(Activity activity, SignInEntity signInEntity) {
        FCLog.i("Fetching verified token.");
        try {
            final String vt = VerificationTokenHelper.getVerificationToken(CommonCapabilities.getInstance());
            RequestDispatcher.getInstance().verifyToken(signInEntity.getStoreIdToken(), vt,
                    signInEntity.getActivationCode(), signInEntity.getStoreTypeDetail(),
                    new VerifiedTokenCallback(this, activity, signInEntity));
        } catch (Exception e) {
            String msg = e.getMessage();
            FCSDKError error = new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, msg);
            FCLog.e("Failed to fetch and handle verified token: " + error);
            onSignInFailed(activity, error);
        }
    }

    /**
     * The sign-in completes only once the account-cancellation check answers; a cancelled account
     * is signed out instead of being reported as signed in.
     */
    public final void verifyUser(final Activity activity, final FCSDKUser user, final boolean isUserRegister) {
        AccountCancellationManager.instance.
                checkAccountCancellation(activity, new AccountCancellationListener() {
                    @Override
                    public void onResult(boolean isCancelled) {
                        handleSignInResult(activity, isUserRegister, user, isCancelled);
                    }
                });
    }

    public final void handleSignInResult(Activity activity, boolean isUserRegister, FCSDKUser user, boolean isCancelled) {
        if (isCancelled) {
            // A cancelled account gets no onSignInComplete call, only the sign-out handling.
            signOut(activity);
            return;
        }

        FCLog.i("Sign in succeeded, isUserRegister: " + isUserRegister + ", " + user.toString());
        // The game is told of success before the post-login work below runs.
        EventHandlerProxy.instance.onSignInComplete(null, user);

        EventTracker sdkProviderFacade = EventTracker.getInstance();
        SignOutSuccessHandler signOutListener = new SignOutSuccessHandler(this);
        // The store's sign-out listener is attached only when the session uses the store and a
        // store provider exists.
        if (SessionManager.getInstance().useStore) {
            StoreInterface storeProvider = sdkProviderFacade.storeHelper.store;
            if (storeProvider != null) {
                storeProvider.setSignOutListener(activity, signOutListener);
            }
        }
        // New registrations dispatch a register event before the login event; both carry only the
        // user id.
        if (isUserRegister) {
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("userId", user.getFCSDKUserId());
            sdkProviderFacade.adDispatcher.dispatchEvent(activity, "register",
                    new JSONObject(paramMap));
        }

        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("userId", user.getFCSDKUserId());
        sdkProviderFacade.adDispatcher.dispatchEvent(activity, "login",
                new JSONObject(paramMap));
        sdkProviderFacade.logEvent(LogEvent.LOGIN_SUCCESS);
        sdkProviderFacade.logGameEvent(LogEvent.GAME_EVENT_LOGIN_IN.getAction(), null);

        // The do-while(false) lets a missing push type skip registration through break; a token is
        // registered only when both push type and push token are non-empty.
        do {
            String pushType = CommonCapabilities.getInstance().getPushType();
            if (TextUtils.isEmpty(pushType)) {
                break;
            }
            String pushToken = SessionManager.getInstance().pushToken;
            SessionManager sessionMgr = SessionManager.getInstance();
            if (TextUtils.isEmpty(sessionMgr.storeType)) {
                sessionMgr.storeType = LocalStorage.getStoredStoreType();
            }
            String storeType = sessionMgr.storeType;
            if (!TextUtils.isEmpty(pushToken)) {
                RequestDispatcher.getInstance().registerPushToken(storeType, pushToken, pushType);
            }
        } while (false);

        ServiceHub.getInstance().purchaseManager.autoRecoverOrders(activity);

        // One session START event is sent per successful sign-in, stamped in seconds, e.g.
        // 1700000000123 ms becomes 1700000000.
        String eventId = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis() / 1000;
        SessionEntity session = new SessionEntity("START", 0L);
        String content = JsonUtil.toJSONString(session);
        UserEventEntity event = new UserEventEntity(eventId, "FCCOMMON",
                "SESSION", timestamp, content, null);
        List<UserEventEntity> list = new ArrayList<>();
        list.add(event);
        SendUserEventsRequestEntity request = new SendUserEventsRequestEntity(list);
        RequestDispatcher.getInstance().sendUserEvents(request, new SendEventCallback());

        CsHelper.getInstance().startPolling(true, activity);

        RiskControlManager riskControlManager = RiskControlManager.instance;
        // If a risk-control review was raised during this sign-in, the user who was just reported
        // as signed in is signed straight back out.
        if (riskControlManager.reviewing) {
            riskControlManager.reviewing = false;
            signOut(activity);
        }
    }

    /**
     * Only a signed-in session is cleared and signed out; the session token is read before clear
     * so the server sign-out still receives it. Customer-service polling stops in every case.
     */
    public static void signOut(Activity activity) {
        final SessionManager sessionMgr = SessionManager.getInstance();

        if (sessionMgr.isSignedIn()) {
            String tokenBeforeClear = sessionMgr.getSignInSessionToken();
            sessionMgr.clear();
            // Any running government policy timer is cancelled and dropped so it stops firing
            // after sign-out.
            GovernmentPolicyManager policyManager = GovernmentPolicyManager.instance;
            if (policyManager.timer != null) {
                FCLog.d("gov cancel timer.");
                policyManager.timer.cancel();
                policyManager.timer = null;
            }

            FCSDK.EventHandler eventHandler = EventHandlerProxy.instance.handler;
            if (eventHandler != null) {
                String msg = "The user sign out success";
                eventHandler.onSignOutComplete(msg);
            }

            RequestDispatcher.getInstance().signOutUser(tokenBeforeClear, new SignOutCallback());

            if (TextUtils.isEmpty(sessionMgr.storeType)) {
                sessionMgr.storeType = LocalStorage.getStoredStoreType();
            }
            String storeType = sessionMgr.storeType;
            EventTracker.getInstance().signOut(activity, storeType, new SignOutCallback2());
        }
        CsHelper.getInstance().stopPolling(true);
    }

    /**
     * A null callback makes this a no-op; otherwise the user must be signed in, or
     * SIGN_IN_REQUIRED is returned without a request.
     */
    public final void getInGameUserInfo(final FCSDK.GetInGameUserInfoResultCallback callback) {
        if (callback == null) {
            return;
        }

        SessionManager sessionMgr = SessionManager.getInstance();

        if (!sessionMgr.isSignedIn()) {
            String msg = "Please sign in first to user the API.";
            InternalSDKError error = new InternalSDKError(FCSDKErrorCode.SIGN_IN_REQUIRED, msg);
            FCLog.e("Getting in-game user info failed: " + error);
            callback.onComplete(error, null);
            return;
        }

        FunctionalCallback2 callback2 = new FunctionalCallback2<FCSDKError, String>() {
            @Override
            public void onComplete(FCSDKError error, String content) {
                List resultList;
                if (error != null) {
                    FCLog.e("Fetching in-game user info failed: " + error);
                    callback.onComplete(error, null);
                } else {
                    FCLog.i("In-game user info fetched.");
                    // A null result from parsing becomes an empty list, so on success the callback
                    // always receives a non-null list.
                    resultList = JsonUtil.toList(content, new InGameUserInfoListType());
                    if (resultList == null) {
                        resultList = new ArrayList<>();
                    }
                    callback.onComplete(null, resultList);
                }
            }
        };
        RequestDispatcher.getInstance().fetchInGameUserInfo(callback2);
    }

    /**
     * Maps the two server blacklist codes to public banned codes with fixed messages; any other
     * code, a null error or a missing internal code returns the error unchanged.
     */
    public static FCSDKError mapBlacklistError(SignInManager signInManager, FCSDKError error) {
        if (error == null || error.getInternalError() == null
                || error.getInternalError().getErrorCode() == null) {
            return error;
        }
        switch (error.getInternalError().getErrorCode()) {
            case "USER_TEMPORARY_BLACKLISTED":
                return new InternalSDKError(FCSDKErrorCode.USER_TEMPORARILY_BANNED,
                        "Your account has been temporarily frozen.");
            case "USER_PERMANENTLY_BLACKLISTED":
                return new InternalSDKError(FCSDKErrorCode.USER_PERMANENTLY_BANNED,
                        "Your account has been permanently frozen.");
            default:
                return error;
        }
    }
}
