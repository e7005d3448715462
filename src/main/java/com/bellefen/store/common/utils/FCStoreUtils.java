/*
 * Static helpers with no state of their own beyond one private SharedPreferences file, reached
 * through prefs, which keeps the install UUID, the sso token and the sso login method. Each
 * validator returns false on null and otherwise needs its precompiled pattern to match the whole
 * string. The two-argument phone check sends the number to one of four per-area checks by area
 * code, and the one-argument and Ap variants are built on top of it. No call order is needed
 * between the helpers.
 */
package com.bellefen.store.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.EditText;

import com.bellefen.store.common.async.AsyncJob;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Device and app facts, the saved sso login, and the input rules of the login and account screens.
 */
public class FCStoreUtils {
    /**
     * Area codes offered for mobile numbers: 0 mainland China, 1 Taiwan, 2 Macau, 3 Hong Kong.
     */
    public static final int[] AREA_CODE_ARR = {86, 886, 853, 852};

    /**
     * All three keys live in this one file, so renaming the file name or a key makes values saved
     * by earlier runs unreachable.
     */
    private static final String PREFS_NAME = "bellefen_store_sso";
    private static final String KEY_SSO_TOKEN = "sso_token";
    private static final String KEY_SSO_LOGIN_METHOD = "sso_login_method";
    private static final String KEY_UUID = "uuid";

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * 6 to 20 visible ASCII characters, with at least one letter and one digit.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{6,20}$");
    /**
     * Exactly six digits: "012345" passes, "12345" and "1234567" fail.
     */
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{6}$");
    /**
     * Mainland numbers are 11 digits, a 1 then a digit from 3 to 9, so a number starting "12"
     * fails.
     */
    private static final Pattern PHONE_CN = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * The leading 0 is optional, so both the 10-digit form "09xxxxxxxx" and the 9-digit form
     * "9xxxxxxxx" pass.
     */
    private static final Pattern PHONE_TW = Pattern.compile("^0?9\\d{8}$");
    private static final Pattern PHONE_HK = Pattern.compile("^[4-9]\\d{7}$");
    /**
     * Every number that passes here, eight digits starting with 6, also passes the 852 pattern
     * above.
     */
    private static final Pattern PHONE_MC = Pattern.compile("^6\\d{7}$");

    private static SharedPreferences prefs(Context context) {
        // Writes below go through apply, so the disk write is asynchronous, but later reads in the
        // same process already see the new value.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package details, and an unknown package gives "" rather
            // than null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A random id made once per install and kept.
     */
    public static String getUUID(Context context) {
        String uuid = prefs(context).getString(KEY_UUID, null);
        // An empty saved value is treated like a missing one, so a new UUID is made and saved over
        // it.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * The Android id, or the install's UUID where there is none.
     */
    public static String getDeviceIdentifier(Context context) {
        // ANDROID_ID can come back null or empty, in which case the saved install UUID is returned
        // instead.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? getUUID(context) : androidId;
    }

    public static AsyncJob<String> getSSO(Activity activity) {
        // The token is read here, on the calling thread, before the job is built, and it is null
        // when none is saved.
        return AsyncJob.wrapper(getSsoToken(activity));
    }

    public static String getSsoToken(Context context) {
        return prefs(context).getString(KEY_SSO_TOKEN, null);
    }

    public static String getSsoLoginMethod(Context context) {
        return prefs(context).getString(KEY_SSO_LOGIN_METHOD, null);
    }

    /**
     * Null removes the saved token.
     */
    public static void saveSsoToken(Context context, String ssoToken) {
        prefs(context).edit().putString(KEY_SSO_TOKEN, ssoToken).apply();
    }

    public static void saveSsoLoginMethod(Context context, String loginMethod) {
        prefs(context).edit().putString(KEY_SSO_LOGIN_METHOD, loginMethod).apply();
    }

    public static boolean isEditTextEmpty(EditText editText) {
        // Text is trimmed first, so a field holding only spaces counts as empty, and a null view
        // counts as empty too.
        return editText == null || TextUtils.isEmpty(editText.getText().toString().trim());
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isPwdValid(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidVerifyCode(String code) {
        return code != null && VERIFY_CODE.matcher(code).matches();
    }

    /**
     * Checks the number against the rule of its area code (86, 886, 853 or 852); other codes fail.
     */
    public static boolean validatePhoneNumber(int areaCode, String phone) {
        // The cases are the same four codes as AREA_CODE_ARR; a new area needs both a case here
        // and an array entry for the one-argument overload to try it.
        switch (areaCode) {
            case 86:
                return isPhoneNumberInCN(phone);
            case 886:
                return isPhoneNumberInTW(phone);
            case 853:
                return isPhoneNumberInMC(phone);
            case 852:
                return isPhoneNumberInHK(phone);
            default:
                return false;
        }
    }

    /**
     * A number valid in any of the areas, for input given without an area code.
     */
    public static boolean validatePhoneNumber(String phone) {
        // Areas are tried in array order and the first match wins; for example, "912345678" fails
        // the 86 rule and passes the 886 rule, so the result is true.
        for (int areaCode : AREA_CODE_ARR) {
            if (validatePhoneNumber(areaCode, phone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like validatePhoneNumber(int, String), for the areas outside mainland China only.
     */
    public static boolean validatePhoneNumberAp(int areaCode, String phone) {
        // AREA_CODE_ARR[0] is 86, so a valid mainland number still gives false, and reordering the
        // array would change which area is excluded.
        return areaCode != AREA_CODE_ARR[0] && validatePhoneNumber(areaCode, phone);
    }

    public static boolean isPhoneNumberInCN(String phone) {
        return phone != null && PHONE_CN.matcher(phone).matches();
    }

    public static boolean isPhoneNumberInTW(String phone) {
        return phone != null && PHONE_TW.matcher(phone).matches();
    }

    public static boolean isPhoneNumberInHK(String phone) {
        return phone != null && PHONE_HK.matcher(phone).matches();
    }

    public static boolean isPhoneNumberInMC(String phone) {
        return phone != null && PHONE_MC.matcher(phone).matches();
    }
}
