package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.FCSDKUser;
import com.bellefen.fcsdk.sdk.InGameUserInfo;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;

/**
 * Process-wide holder of SDK state. Some values are cached in memory and filled from
 * LocalStorage on demand.
 */
public final class SessionManager {
    public static SessionManager instance;

    public boolean initRequested = false;
    public boolean initialized = false;
    public boolean initInProgress = false;
    public boolean purchaseInProgress = false;
    public boolean signInInProgress = false;
    public boolean subscribing = false;

    public String pushToken;
    public String accessToken;
    public String storeType;
    public String signInSessionToken;
    public String[] gameServerNotificationUrlFilters;
    public FCSDKUser user;
    public InGameUserInfo roleInfo;
    public String zoneId;
    public String countryCode;
    public boolean useStore;
    public boolean walletEnabled;
    public boolean newDialogEnabled;
    public boolean chinaMainland;
    public boolean skipIdValidation;
    // Whether init ran for initialization only; FCSDKInitializer is built from it.
    public boolean initConfig;

    /**
     * Synchronized so that concurrent first calls all get the same instance.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public String getSignInSessionToken() {
        // A null or empty value counts as unset, so each call reads LocalStorage again until a
        // non-empty value is cached.
        if (TextUtils.isEmpty(signInSessionToken)) {
            try {
                String stored = LocalStorage.readString("fc_session_info", "SignInSessionToken");
                byte[] token = stored == null ? null : BackgroundJob.getInstance().decrypt(stored);
                signInSessionToken = token == null ? null : new String(token);
            } catch (Exception e) {
                ErrorLogger2.logError(e, new StringBuilder("Failed to get sign-in session token: "));
            }
        }
        return signInSessionToken;
    }

    public String getUserId() {
        // Returns "" rather than null when no user is set.
        return (user != null) ? user.getFCSDKUserId() : "";
    }

    /**
     * Resets memory, CommonCapabilities and stored auth together. Later lazy getters then reload
     * the nulls that were just stored.
     */
    public void clear() {
        signInSessionToken = null;
        storeType = null;
        accessToken = null;
        user = null;

        CommonCapabilities.getInstance().setFcUserId(null);
        CommonCapabilities.getInstance().setSignInSessionId(null);

        LocalStorage.saveSession(null, null, null);
    }

    /**
     * Depends only on the user, not on the session token.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public String getZoneId() {
        return zoneId;
    }

    /**
     * The public purchase and balance calls name the zone "userId". It is kept in memory and in
     * CommonCapabilities.
     */
    public void setUserId(String zoneId) {
        this.zoneId = zoneId;
        CommonCapabilities.getInstance().setZoneId(zoneId);
    }
}
