/*
 * Wraps SharedPreferences access for the SDK. Session data (token, user id, store type) goes in
 * fc_session_info, resource update info in fc_resources_update, and a comma-separated list of
 * agreement versions, capped at 10, in fc_agreement. Token and store type are encrypted through
 * BackgroundJob before writing and decrypted on read, while the user id is stored as plain text.
 * Every read and write goes through the context held by CommonCapabilities, so that context must
 * be set before any method here runs. Writes use apply(), so the disk write is asynchronous but
 * later reads see the new value at once.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.utils.MD5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LocalStorage {
    /**
     * Lazily created singleton; volatile plus the double check in getInstance publishes one
     * instance across threads. Every other member is static and does not use it.
     */
    public static volatile LocalStorage instance;

    public static LocalStorage getInstance() {
        if (instance == null) {
            synchronized (LocalStorage.class) {
                if (instance == null) {
                    instance = new LocalStorage();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty token or store type is written as null, which SharedPreferences treats as
     * removing the key, so an older value does not linger.
     */
    public static void saveSession(String token, String fcUserId, String storeType) {
        try {
            String encryptToken = null;
            if (!TextUtils.isEmpty(token)) {
                encryptToken = (BackgroundJob.getInstance()).encrypt(token.getBytes());
            }
            // If encryption throws, the stored token is removed and the error is logged. The user
            // id and store type are still saved.
            writeString("fc_session_info", "SignInSessionToken", encryptToken);
        }
        catch (Exception encryptException) {
            FCLog.e("Failed to save data with key 'SignInSessionToken': " + encryptException.getMessage(), encryptException);
            writeString("fc_session_info", "SignInSessionToken", null);
        }
        // The user id is written unencrypted and whether or not the token step failed.
        writeString("fc_session_info", "FCSDKUserId", fcUserId);

        try {
            String storeTypeToUse = null;
            if (!TextUtils.isEmpty(storeType)) {
                storeTypeToUse = (BackgroundJob.getInstance()).encrypt(storeType.getBytes());
            }
            writeString("fc_session_info", "StoreType", storeTypeToUse);
        }
        catch (Exception encryptException) {
            FCLog.e("Failed to save store type: " + encryptException.getMessage(), encryptException);
            writeString("fc_session_info", "StoreType", null);
        }
    }

    /**
     * Returns null when nothing is stored, when decryption returns null, or when decryption
     * throws; only the last case is logged.
     */
    public static String getStoredStoreType() {
        try {
            String encryptStoredStoreType = readString("fc_session_info", "StoreType");
            if (encryptStoredStoreType == null) {
                return null;
            } else {
                byte[] bytesTypeToUse = BackgroundJob.getInstance().decrypt(encryptStoredStoreType);
                // Decodes with the platform default charset, matching storeType.getBytes() in
                // saveSession.
                return bytesTypeToUse != null ? new String(bytesTypeToUse) : null;
            }
        } catch (Exception encryptException) {
            FCLog.e("Failed to get local store type: " + encryptException.getMessage(), encryptException);
            return null;
        }
    }

    /**
     * Returns null when the key is absent.
     */
    public static String readString(String fileName, String key) {
        SharedPreferences preferences = CommonCapabilities.getInstance().getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public static void writeString(String fileName, String key, String value) {
        SharedPreferences preferences = CommonCapabilities.getInstance().getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Both keys go through one editor, so they are applied together.
     */
    public static void saveResourcesVersion(String apiVersion, String storage) {
        SharedPreferences preferences = CommonCapabilities.getInstance().getContext().getSharedPreferences("fc_resources_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ResourcesVersion", apiVersion);
        editor.putString("ResourcesDirectory", storage);
        editor.apply();
    }

    /**
     * Appends to a list capped at 10 entries, dropping the oldest when full. Example: stored
     * "1,2,…,10" plus "11" becomes "2,…,11". Duplicates are not filtered, so adding the same
     * version twice stores it twice.
     */
    public static void addAgreementVersion(String version) {
        String value = readString("fc_agreement", "AgreementVersions");

        List<String> versionList = new ArrayList<>();
        if (value != null) {
            String[] versionArray = value.split(",");
            List<String> versionListTemp = Arrays.asList(versionArray);
            versionList.addAll(versionListTemp);
        }

        if (versionList.size() >= 10) {
            versionList.remove(0);
        }

        versionList.add(version);

        // Joins with commas and no trailing comma, so a version that itself contains a comma would
        // come back as two entries on the next read.
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < versionList.size(); i++) {
            if (i < versionList.size() - 1) {
                strBuilder.append(versionList.get(i)).append(",");
            } else {
                strBuilder.append(versionList.get(i));
            }
        }
        writeString("fc_agreement", "AgreementVersions", strBuilder.toString());
    }

    /**
     * When fc_agreement holds no list, the list is read from a second preferences file whose name
     * is decoded from Base64. If found, it is copied into fc_agreement and removed from that file,
     * so the migration runs once.
     */
    public static ArrayList<String> getAgreementVersions() {
        String value = readString("fc_agreement", "AgreementVersions");

        if (TextUtils.isEmpty(value)) {
            value = readString(MD5.decodeFromBase64("bGN4X2FncmVlbWVudA=="), "AgreementVersions");
            if (!TextUtils.isEmpty(value)) {
                writeString("fc_agreement", "AgreementVersions", value);
                SharedPreferences preferences = CommonCapabilities.getInstance().getContext().getSharedPreferences(MD5.decodeFromBase64("bGN4X2FncmVlbWVudA=="), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("AgreementVersions");
                editor.apply();
            }
        }

        ArrayList<String> versionList = new ArrayList<>();
        List<String> versionListTemp;
        if (value != null) {
            versionListTemp = Arrays.asList(value.split(","));
        } else {
            versionListTemp = new ArrayList<>();
        }

        /**
         * Upgrade compatibility: an older SDK may have stored only a single agreement version,
         * so it is put in front of the list as well.
         **/
        if (versionListTemp.size() < 10) {
            // Runs only while the list has fewer than 10 entries. A single AgreementVersion value
            // is looked up in fc_agreement first, then in the second file, moved into
            // fc_agreement, and removed from the second file.
            value = readString("fc_agreement", "AgreementVersion");
            if (TextUtils.isEmpty(value)) {
                value = readString(MD5.decodeFromBase64("bGN4X2FncmVlbWVudA=="), "AgreementVersion");
            }

            if (!TextUtils.isEmpty(value)) {
                versionList.add(value);

                // move AgreementVersion into the fc_agreement SharedPreference
                writeString("fc_agreement", "AgreementVersion", value);
                SharedPreferences preferences = CommonCapabilities.getInstance().getContext().getSharedPreferences(MD5.decodeFromBase64("bGN4X2FncmVlbWVudA=="), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("AgreementVersion");
                editor.apply();
            }
        }

        // The single value, if any, comes first, followed by the list in the oldest-to-newest
        // order that addAgreementVersion writes. The result can therefore hold up to 10 entries,
        // and the single value may repeat one already in the list.
        versionList.addAll(versionListTemp);
        return versionList;
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean readBoolean(String fileName, String key) {
        SharedPreferences preferences = CommonCapabilities.getInstance().getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static void writeBoolean(String fileName, String key, boolean isNoAd) {
        SharedPreferences preferences = CommonCapabilities.getInstance().getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, isNoAd);
        editor.apply();
    }
}
