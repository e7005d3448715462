package com.obtarel.lcx.sdk.internal.repository.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.internal.common.utils.KeyStoreManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper class for saving and retrieving data from local storage
 */
public class LocalDataStore {

    /**
     * Singleton instance
     */
    private static LocalDataStore instance = null;

    /**
     * Return singleton instance
     *
     * @return instance
     */
    public static LocalDataStore getInstance() {
        // The instance is created lazily on the first call and reused after that.
        if (instance == null) {
            instance = new LocalDataStore();
        }
        return instance;
    }

    /**
     * Constructor - Hide the constructor as the class is designed to singleton.
     */
    private LocalDataStore() {
        // do nothing
    }

    /**
     * SessionInfo Preferences name
     */
    private static final String LCX_PREFS_NAME_SESSION_INFO = "lcx_session_info";

    /**
     * Key name - Sign In Session Token
     */
    private static final String KEY_SIGN_IN_SESSION_TOKEN = "SignInSessionToken";

    /**
     * Key name - Store ID Token
     */
    private static final String KEY_STORE_ID_TOKEN = "StoreIdToken";

    /**
     * Key name - LCX User ID
     */
    private static final String KEY_LCX_USER_ID = "LCXUserId";

    /**
     * Key name - Store type
     */
    private static final String KEY_STORE_TYPE = "StoreType";

    /**
     * Save the results of Auth API
     * <li>Save the sign-in session token as a local SignInSessionToken</li>
     * <li>Save the LCX user ID as a local LCXUserId</li>
     * <li>Save the store type as a local StoreType</li>
     */
    public void saveAuthInfo(String signInSessionToken, String lcxUserId, String storeType) {
        // The three writes are separate commits, not one transaction. If encrypting the token
        // throws, that is logged and swallowed, and the user ID and store type are still saved.
        saveSignInSessionToken(signInSessionToken);
        saveLCXUserId(lcxUserId);
        saveStoreType(storeType);
    }

    /**
     * Return LCX token
     *
     * @return LCX token
     */
    public String getSignInSessionToken() {
        // Returns null when the key is absent, when decryption yields null, or when decryption
        // throws. The exception is logged, not rethrown.
        return getDecryptedData(LCX_PREFS_NAME_SESSION_INFO, KEY_SIGN_IN_SESSION_TOKEN);
    }

    /**
     * Save LCX login session token.
     *
     * @param signInSessionToken LCX login session token
     */
    public void saveSignInSessionToken(String signInSessionToken) {
        setEncryptedData(LCX_PREFS_NAME_SESSION_INFO, KEY_SIGN_IN_SESSION_TOKEN, signInSessionToken);
    }

    /**
     * Return store ID token
     *
     * @return store ID token
     */
    public String getStoreIdToken() {
        // The store ID token, user ID and zone ID are stored as plain strings. The sign-in token
        // and store type go through KeyStoreManager.
        return getData(LCX_PREFS_NAME_SESSION_INFO, KEY_STORE_ID_TOKEN);
    }

    /**
     * Save store ID token
     *
     * @param storeIdToken store ID token
     */
    public void saveStoreIdToken(String storeIdToken) {
        setData(LCX_PREFS_NAME_SESSION_INFO, KEY_STORE_ID_TOKEN, storeIdToken);
    }

    /**
     * Return LCX user ID.
     *
     * @return LCX user ID
     */
    public String getLCXUserId() {
        return getData(LCX_PREFS_NAME_SESSION_INFO, KEY_LCX_USER_ID);
    }

    /**
     * Save LCX user ID.
     *
     * @param lcxUserId LCX user ID
     */
    public void saveLCXUserId(String lcxUserId) {
        setData(LCX_PREFS_NAME_SESSION_INFO, KEY_LCX_USER_ID, lcxUserId);
    }

    /**
     * Return store type.
     *
     * @return store type
     */
    public String getStoreType() {
        try {
            // The store type lives in the session-info file but is decrypted inline, using the
            // same steps as getDecryptedData.
            String encryptedStoreType = getData(LCX_PREFS_NAME_SESSION_INFO, KEY_STORE_TYPE);
            if (encryptedStoreType == null) {
                return null;
            }
            // new String(bytes) uses the platform default charset, matching storeType.getBytes()
            // in saveStoreType. Change both or neither, or non-ASCII values will not round-trip.
            byte[] storeTypeBytes = KeyStoreManager.getInstance().decrypt(encryptedStoreType);
            return storeTypeBytes != null ? new String(storeTypeBytes) : null;
        } catch (Exception e) {
            LCXLog.e("Failed to get local store type: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Save store type.
     *
     * @param storeType store type
     */
    public void saveStoreType(String storeType) {
        try {
            String encryptedStoreType = null;
            // A null or empty store type writes null, and putString with null removes the key. So
            // saveStoreType("") followed by getStoreType() returns null, not "".
            if (!TextUtils.isEmpty(storeType)) {
                encryptedStoreType = KeyStoreManager.getInstance().encrypt(storeType.getBytes());
            }
            // If encryption throws, the previously stored value is removed.
            setData(LCX_PREFS_NAME_SESSION_INFO, KEY_STORE_TYPE, encryptedStoreType);
        } catch (Exception e) {
            LCXLog.e("Failed to save store type: " + e.getMessage(), e);
            setData(LCX_PREFS_NAME_SESSION_INFO, KEY_STORE_TYPE, null);
        }
    }

    /**
     * Debug mode Preferences name
     */
    private static final String LCX_PREFS_NAME_DEBUG_TOOL = "lcx_debug_tool";

    /**
     * Key name - Debug mode flag
     */
    private static final String KEY_DEBUG_MODE_ENABLED = "DebugModeEnabled";

    /**
     * Key name - Log display flag
     */
    private static final String KEY_DEBUG_LOG_ENABLED = "DebugLogEnabled";

    /**
     * Key name - LCX Web environment information
     */
    private static final String KEY_DEBUG_LCX_ENV = "DebugLcxEnv";

    /**
     * Key name - Store Environment
     */
    private static final String KEY_DEBUG_STORE_ENV = "DebugStoreEnv";

    /**
     * Determines whether to launch the debug tool.
     *
     * @return Boolean value indicating whether to launch the debug tool or not
     */
    public boolean isDebugMode() {
        // A missing key reads as false, so the debug tool stays off until it is explicitly
        // enabled.
        return getBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_MODE_ENABLED);
    }

    /**
     * Sets the activation of the debug tool.
     */
    public void setDebugMode(boolean enabled) {
        setBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_MODE_ENABLED, enabled);
    }

    /**
     * Determines whether to display a log on the screen.
     *
     * @return Boolean value indicating whether or not to display a log on the screen
     */
    public boolean isDebugLog() {
        return getBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_LOG_ENABLED);
    }

    /**
     * Set whether to display a log on the screen.
     */
    public void setDebugLog(boolean enabled) {
        setBooleanData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_LOG_ENABLED, enabled);
    }

    /**
     * Return set LCX environment information
     *
     * @return Environment information
     */
    public String getDebugEnv() {
        return getData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_LCX_ENV);
    }

    /**
     * Sets LCX environment information
     *
     * @param env Environment information
     */
    public void setDebugEnv(String env) {
        setData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_LCX_ENV, env);
    }

    /**
     * Return set Store environment information
     *
     * @return Environment information
     */
    public String getDebugStoreEnv() {
        return getData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_STORE_ENV);
    }

    /**
     * Sets Store environment information
     *
     * @param env Environment information
     */
    public void setDebugStoreEnv(String env) {
        setData(LCX_PREFS_NAME_DEBUG_TOOL, KEY_DEBUG_STORE_ENV, env);
    }

    /**
     * Key name - Zone ID
     */
    private static final String KEY_ZONE_ID = "ZoneId";

    /**
     * Get zone ID.
     *
     * @return zone ID
     */
    public String getZoneId() {
        return getData(LCX_PREFS_NAME_SESSION_INFO, KEY_ZONE_ID);
    }

    /**
     * Save the zone ID.
     *
     * @param zoneId Zone ID
     */
    public void saveZoneId(String zoneId) {
        setData(LCX_PREFS_NAME_SESSION_INFO, KEY_ZONE_ID, zoneId);
    }

    /**
     * Force Update Preferences name
     */
    private static final String LCX_PREFS_NAME_FORCE_UPDATE = "lcx_force_update";

    /**
     * Key name - Unfinished update flag
     */
    private static final String KEY_HAS_UNFINISHED_UPDATE = "HasUnfinishedUpdate";

    /**
     * Key name - Update URL
     */
    private static final String KEY_UPDATE_URL = "UpdateUrl";

    /**
     * Key name - Update Path
     */
    private static final String KEY_UPDATE_PATH = "UpdatePath";

    /**
     * Set unfinished update flag.
     *
     * @param hasUnfinishedUpdate Unfinished update flag
     */
    public void setHasUnfinishedUpdate(boolean hasUnfinishedUpdate) {
        // Force-update values live in their own preferences file, apart from session info.
        setBooleanData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_HAS_UNFINISHED_UPDATE, hasUnfinishedUpdate);
    }

    /**
     * Determine whether there is an unfinished update.
     *
     * @return Unfinished update flag
     */
    public boolean hasUnfinishedUpdate() {
        // Reads false when the flag has never been set.
        return getBooleanData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_HAS_UNFINISHED_UPDATE);
    }

    /**
     * Save update URL.
     *
     * @param updateUrl Update URL
     */
    public void saveUpdateUrl(String updateUrl) {
        setData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_UPDATE_URL, updateUrl);
    }

    /**
     * Return update URL.
     *
     * @return Update URL
     */
    public String getUpdateUrl() {
        return getData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_UPDATE_URL);
    }

    /**
     * Save update path.
     *
     * @param updatePath Update path
     */
    public void saveUpdatePath(String updatePath) {
        setData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_UPDATE_PATH, updatePath);
    }

    /**
     * Return update path.
     *
     * @return Update path
     */
    public String getUpdatePath() {
        return getData(LCX_PREFS_NAME_FORCE_UPDATE, KEY_UPDATE_PATH);
    }


    /**
     * Agreement Preferences name
     */
    private static final String LCX_PREFS_NAME_AGREEMENT = "lcx_agreement";

    /**
     * Key name - Agreement flag
     */
    private static final String KEY_AGREEMENT_ACCEPTED = "AgreementAccepted";

    /**
     * Key name - Agreement version
     */
    private static final String KEY_AGREEMENT_VERSION = "AgreementVersion";

    /**
     * Key name - Country code
     */
    private static final String KEY_COUNTRY_CODE = "CountryCode";

    /**
     * Agreement has been agreed to flag.
     *
     * @param isAccepted Agreement has been agreed to flag. If true, agreement is done.
     */
    public void saveAgreementAccepted(boolean isAccepted) {
        // Agreement state is kept in its own file. isAgreementAccepted reads false until this has
        // been called with true.
        setBooleanData(LCX_PREFS_NAME_AGREEMENT, KEY_AGREEMENT_ACCEPTED, isAccepted);
    }

    /**
     * Agreed to or not flag.
     *
     * @return Agreed to flag. If true, agreed to.
     */
    public boolean isAgreementAccepted() {
        return getBooleanData(LCX_PREFS_NAME_AGREEMENT, KEY_AGREEMENT_ACCEPTED);
    }

    /**
     * Agreement version
     *
     * @param version Agreement version
     */
    public void saveAgreementVersion(String version) {
        setData(LCX_PREFS_NAME_AGREEMENT, KEY_AGREEMENT_VERSION, version);
    }

    /**
     * Agreement version
     *
     * @return Agreement version
     */
    public String getAgreementVersion() {
        return getData(LCX_PREFS_NAME_AGREEMENT, KEY_AGREEMENT_VERSION);
    }

    /**
     * Country code
     *
     * @param countryCode Country code
     */
    public void saveCountryCode(String countryCode) {
        setData(LCX_PREFS_NAME_AGREEMENT, KEY_COUNTRY_CODE, countryCode);
    }

    /**
     * Country code
     *
     * @return Country code
     */
    public String getCountryCode() {
        return getData(LCX_PREFS_NAME_AGREEMENT, KEY_COUNTRY_CODE);
    }

    /**
     * Set data in shared preferences
     *
     * @param preferencesName target name of shared preferences
     * @param key             target key
     * @param data            target data
     */
    private void setData(String preferencesName, String key, String data) {
        SharedPreferences sharedPref = this.getPreferences(preferencesName);
        // Each setter opens its own Editor and applies it, so no two values are ever written
        // together.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, data);
        // apply() updates the in-memory copy at once, so a following get sees the new value. The
        // disk write happens asynchronously, so a crash before it finishes can lose the write.
        editor.apply();
    }

    /**
     * Retrieve data in shared preferences
     *
     * @param preferencesName Shared preferences name
     * @param key             Key name
     * @return Data
     */
    private String getData(String preferencesName, String key) {
        SharedPreferences sharedPref = this.getPreferences(preferencesName);
        // Returns null when the key is absent. Stored null values are removed rather than kept.
        return sharedPref.getString(key, null);
    }

    /**
     * Encrypt and save string in shared preferences
     *
     * @param preferencesName Shared preferences name
     * @param key             Key name
     * @param data            String data to be encrypted and saved
     */
    private void setEncryptedData(String preferencesName, String key, String data) {
        try {
            String encryptedData = null;
            // The empty-to-null rule from saveStoreType applies here too: null or "" removes the
            // key rather than storing an encrypted empty string.
            if (!TextUtils.isEmpty(data)) {
                encryptedData = KeyStoreManager.getInstance().encrypt(data.getBytes());
            }
            // Reached only if encryption succeeded. On an exception the old value is removed so it
            // cannot outlive the data saved alongside it.
            setData(preferencesName, key, encryptedData);
        } catch (Exception e) {
            LCXLog.e("Failed to save data with key '" + key + "': " + e.getMessage(), e);
            setData(preferencesName, key, null);
        }
    }

    /**
     * Get decrypted data from shared preferences
     *
     * @param preferencesName Shared preferences name
     * @param key             Key name
     * @return Decrypted data string
     */
    private String getDecryptedData(String preferencesName, String key) {
        try {
            String encryptedData = getData(preferencesName, key);
            if (encryptedData == null) {
                return null;
            }
            byte[] decryptedDataBytes = KeyStoreManager.getInstance().decrypt(encryptedData);
            // Decodes with the platform default charset, matching data.getBytes() in
            // setEncryptedData.
            return decryptedDataBytes != null ? new String(decryptedDataBytes) : null;
        } catch (Exception e) {
            LCXLog.e("Failed to get local '" + key + "': " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Save the Boolean in the shared preferences.
     *
     * @param preferencesName target name of shared preferences
     * @param key             target key
     * @param data            target data(boolean)
     */
    private void setBooleanData(String preferencesName, String key, boolean data) {
        SharedPreferences sharedPref = this.getPreferences(preferencesName);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, data);
        editor.apply();
    }

    /**
     * Retrieve the Boolean in shared preferences.
     *
     * @param preferencesName target name of shared preferences
     * @param key             target key
     * @return Boolean(data)
     */
    private boolean getBooleanData(String preferencesName, String key) {
        SharedPreferences sharedPref = this.getPreferences(preferencesName);
        // The false default means "never set" and "set to false" cannot be told apart.
        return sharedPref.getBoolean(key, false);
    }

    /**
     * Save the StringSet in the shared preferences.
     *
     * @param preferencesName target name of shared preferences
     * @param key             target key
     * @param data            target data(StringSet)
     */
    private void setStringSetData(String preferencesName, String key, Set<String> data) {
        SharedPreferences sharedPref = this.getPreferences(preferencesName);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet(key, data);
        editor.apply();
    }

    /**
     * Retrieve the StringSet in shared preferences.
     *
     * @param preferencesName target name of shared preferences.
     * @param key             target key
     * @return StringSet(data)
     */
    private Set<String> getStringSetData(String preferencesName, String key) {
        SharedPreferences sharedPref = this.getPreferences(preferencesName);
        Set<String> dataSet = sharedPref.getStringSet(key, null);
        if (dataSet == null) {
            return new HashSet<>();
        }
        return new HashSet<>(dataSet);
    }

    /**
     * Save the Long in the shared preferences.
     *
     * @param preferencesName target name of shared preferences.
     * @param key             target key
     * @param data            target data(Long)
     */
    private void setLongData(String preferencesName, String key, long data) {
        SharedPreferences sharedPref = this.getPreferences(preferencesName);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, data);
        editor.apply();
    }

    /**
     * Retrieve the Long in shared preferences.
     *
     * @param preferencesName target name of shared preferences
     * @param key             target key
     * @return Long(data)
     */
    private long getLongData(String preferencesName, String key) {
        SharedPreferences sharedPref = this.getPreferences(preferencesName);
        return sharedPref.getLong(key, 0);
    }

    /**
     * Get shared preferences
     *
     * @param preferencesName target name of shared preferences
     * @return SharedPreferences
     */
    private SharedPreferences getPreferences(java.lang.String preferencesName) {
        // Every read and write needs CommonCapabilities to already hold a Context.
        Context context = CommonCapabilities.getInstance().getContext();
        // MODE_PRIVATE limits the file to this app. The Context returns the same SharedPreferences
        // instance for a given name, so repeated lookups share one in-memory copy.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }
}
