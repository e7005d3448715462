package com.obtarel.lcx.sdk.internal.core;

import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXUser;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

/**
 * Process-wide holder of SDK state. Some values are cached in memory and filled from
 * LocalDataStore on demand.
 */
public final class DataContainer {
    private static DataContainer instance;

    private boolean isSDKInitialized = false;
    private boolean isInitializing = false;
    private boolean isPurchaseInProgress = false;
    private boolean isSignInProgress = false;

    private String deviceToken;
    private String accessToken;
    private String storeTypeDetail;
    private String signInSessionToken;
    private String[] gameServerNotificationUrlFilters;
    private LCXUser lcxUser;
    private String mZoneId;
    private String countryCode;
    private boolean hasStore;
    private boolean walletEnabled;
    private boolean nativeGovUI;

    /**
     * Synchronized so that concurrent first calls all get the same instance.
     */
    public static synchronized DataContainer getInstance() {
        if (instance == null) {
            instance = new DataContainer();
        }
        return instance;
    }

    public boolean isSDKInitialized() {
        return isSDKInitialized;
    }

    public void setSDKInitialized(boolean SDKInitialized) {
        isSDKInitialized = SDKInitialized;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getStoreTypeDetail() {
        // A null or empty value counts as unset, so each call reads LocalDataStore again until a
        // non-empty value is cached.
        if (TextUtils.isEmpty(storeTypeDetail)) {
            storeTypeDetail = LocalDataStore.getInstance().getStoreType();
        }

        return storeTypeDetail;
    }

    public String getSignInSessionToken() {
        if (TextUtils.isEmpty(signInSessionToken)) {
            signInSessionToken = LocalDataStore.getInstance().getSignInSessionToken();
        }
        return signInSessionToken;
    }

    /**
     * Updates the in-memory cache and LocalDataStore together, so the getters return the new
     * values without reloading.
     */
    public void saveAuthInfo(String sessionId, String userId, String type) {
        storeTypeDetail = type;
        signInSessionToken = sessionId;
        LocalDataStore.getInstance().saveAuthInfo(sessionId, userId, type);
    }

    public LCXUser getLCXUser() {
        return lcxUser;
    }

    public void setLCXUser(LCXUser LCXUser) {
        this.lcxUser = LCXUser;
        // Passing null clears only lcxUser. The ids in CommonCapabilities are reset only by
        // clearUserCache.
        if (LCXUser != null) {
            CommonCapabilities.getInstance().setLcxUserId(LCXUser.getLcxUserId());
            CommonCapabilities.getInstance().setSignInSessionId(LCXUser.getSignInSessionId());
        }
    }

    public String getLCXUserId() {
        // Returns "" rather than null when no user is set.
        return (lcxUser != null) ? lcxUser.getLcxUserId() : "";
    }

    /**
     * Resets memory, CommonCapabilities and stored auth together. Later lazy getters then reload
     * the nulls that were just stored.
     */
    public void clearUserCache() {
        signInSessionToken = null;
        storeTypeDetail = null;
        accessToken = null;
        lcxUser = null;

        CommonCapabilities.getInstance().setLcxUserId(null);
        CommonCapabilities.getInstance().setSignInSessionId(null);

        LocalDataStore.getInstance().saveStoreIdToken(null);
        LocalDataStore.getInstance().saveAuthInfo(null, null, null);
    }

    /**
     * Depends only on lcxUser, not on the session token.
     */
    public boolean isSignedIn() {
        return lcxUser != null;
    }

    public String getZoneId() {
        if (TextUtils.isEmpty(mZoneId)) {
            mZoneId = LocalDataStore.getInstance().getZoneId();
        }
        return mZoneId;
    }

    public void setZoneId(String zoneId) {
        // Writes only on change. Empty to empty is skipped, non-empty to empty clears, and a
        // different non-empty value replaces. It compares against the field, not getZoneId(), so
        // with mZoneId still null, "A" is written even if the store already holds "A".
        if ((TextUtils.isEmpty(zoneId) && !TextUtils.isEmpty(mZoneId)) ||
                (!TextUtils.isEmpty(zoneId) && !zoneId.equals(mZoneId))) {
            mZoneId = zoneId;
            CommonCapabilities.getInstance().setZoneId(zoneId);
            LocalDataStore.getInstance().saveZoneId(zoneId);
        }
    }

    public boolean isPurchaseInProgress() {
        return isPurchaseInProgress;
    }

    public void setPurchaseInProgress(boolean purchaseInProgress) {
        isPurchaseInProgress = purchaseInProgress;
    }

    public boolean isSignInProgress() { return isSignInProgress; }

    public void setSignInProgress(boolean signInProgress) {
        isSignInProgress = signInProgress;
    }

    public String[] getGameServerNotificationUrlFilters() {
        return gameServerNotificationUrlFilters;
    }

    public void setGameServerNotificationUrlFilters(String[] filters) {
        this.gameServerNotificationUrlFilters = filters;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean hasStore() {
        return hasStore;
    }

    public void setHasStore(boolean hasStore) {
        this.hasStore = hasStore;
    }

    public boolean isInitializing() {
        return isInitializing;
    }

    public void setInitializing(boolean initializing) {
        isInitializing = initializing;
    }

    public boolean isWalletEnabled() {
        return walletEnabled;
    }

    public void setWalletEnabled(boolean walletEnabled) {
        this.walletEnabled = walletEnabled;
    }

    public boolean isNativeGovUI() {
        return nativeGovUI;
    }

    public void setNativeGovUI(boolean nativeGovUI) {
        this.nativeGovUI = nativeGovUI;
    }
}
