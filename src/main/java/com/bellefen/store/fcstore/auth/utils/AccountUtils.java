/*
 * Maps account-settings item codes to resource names and display strings, picks the default item
 * codes by store region, masks account identifiers for display, and holds a static debug-tool
 * hook. toUnderlineCase is the shared step: getItemIconName and getItemNameString both turn a
 * camelCase item code into snake case before adding a prefix and, for bound items, a "_bound"
 * suffix. The hook is stored by setDebugToolInterface and read by isDebugModel and openDebugTool;
 * until it is set, isDebugModel returns true and openDebugTool does nothing.
 */
package com.bellefen.store.fcstore.auth.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.fcstore.auth.model.AccountResult;

/**
 * Account utils
 */
public class AccountUtils {

    private static final String item_icon_name_prefix = "bellefen_store_account_ic_";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String PHONE = "phone";
    public static final String SCAN = "scan";
    public static final String BIND_ACCOUNT = "bindAccount";
    public static final String LOGOUT = "logout";
    public static final String USER_AGREEMENT = "userAgreement";
    public static final String PRIVATE_POLICY = "privatePolicy";
    public static final String CANCELLATION = "cancellation";
    public static final String INHERIT = "inherit";
    /**
     * getDefaultItemCodes returns these arrays themselves, so every caller shares the same array
     * instance.
     */
    public static final String[] DEFAULT_CN_ITEM_CODES =
            new String[]{PASSWORD, EMAIL, LOGOUT};
    public static final String[] DEFAULT_AP_ITEM_CODES =
            new String[]{PASSWORD, EMAIL, PHONE, LOGOUT};
    /**
     * Null until setDebugToolInterface is called; both debug methods check it before use.
     */
    private static DebugToolInterface mDebugToolInterface;
    private static final String item_text_name_prefix = "settings_account_info_item_";
    private static final String item_text_name_suffix = "_bound";

    /**
     * Only ASCII capitals become "_" plus lowercase, so "bindAccount" gives
     * "bellefen_store_account_ic_bind_account". A null code gives the prefix followed by "null".
     */
    public static String getItemIconName(String itemCode) {
        String itemCodeValue = toUnderlineCase(itemCode);
        return item_icon_name_prefix + itemCodeValue;
    }

    /**
     * Returns the display name of an item, preferring the "bound" variant when the item is bound.
     */
    public static String getItemNameString(Context context, AccountResult.Item item) {
        // Status 0 means unbound; any other value tries the bound name first. Example: code
        // "bindAccount" with status 1 looks up "settings_account_info_item_bind_account_bound",
        // and if that string is empty it falls back to "settings_account_info_item_bind_account".
        if (item.getStatus() == 0) {
            String unBoundStr = item_text_name_prefix + toUnderlineCase(item.getItemCode());
            return FCResources.getInstance(context).getString(unBoundStr);
        } else {
            String boundStr = item_text_name_prefix + toUnderlineCase(item.getItemCode())
                    + item_text_name_suffix;
            String boundItemNameStr = FCResources.getInstance(context).getString(boundStr);
            if (TextUtils.isEmpty(boundItemNameStr)) {
                String unBoundStr = item_text_name_prefix + toUnderlineCase(item.getItemCode());
                return FCResources.getInstance(context).getString(unBoundStr);
            } else {
                return boundItemNameStr;
            }
        }
    }

    /**
     * @param camelCaseStr camelCase string
     */
    public static String toUnderlineCase(String camelCaseStr) {
        if (camelCaseStr == null) return null;
        char[] charArray = camelCaseStr.toCharArray();
        StringBuilder buffer = new StringBuilder();
        for (int i = 0, l = charArray.length; i < l; i++) {
            // 65 to 90 are ASCII 'A' to 'Z', and adding 32 gives the lowercase letter. A leading
            // capital also gets an underscore, so "Email" becomes "_email"; digits and non-ASCII
            // letters pass through unchanged.
            if (charArray[i] >= 65 && charArray[i] <= 90) {
                buffer.append("_").append(charArray[i] += 32);
            } else {
                buffer.append(charArray[i]);
            }
        }
        return buffer.toString();
    }

    public static String[] getDefaultItemCodes(Context context) {
        if (CommonCapabilities.getInstance().isRegionCN()) {
            return DEFAULT_CN_ITEM_CODES;
        }
        return DEFAULT_AP_ITEM_CODES;
    }


    /**
     * Apply the account format according to the length configuration of the account symbol
     */
    public static String createShowedAccount(Context context, String account, String openId, String loginMethod) {
        // A null or empty account shows the openId instead.
        if (TextUtils.isEmpty(account)) return openId;
        StringBuilder sb = new StringBuilder();
        int length = account.length();
        // Email addresses are shown in full, whatever the login method.
        if (FCStoreUtils.isEmail(account)) {
            sb.append(account);
        } else if (loginMethod.equals(MOBILE)) {
            if (length > 10) {
                // 11 or more digits: keep the first 3 and the last 4 digits
                sb.append(account.substring(0, 3));
                // Example: "13812345678" has length 11, giving "138" plus 4 stars plus "5678",
                // that is "138****5678".
                for (int i = 0; i < length - 7; i++) {
                    sb.append("*");
                }
                sb.append(account.substring(length - 4));
            } else if (length > 6) {
                // 7 to 10 digits: keep the first 2 and the last 3 digits
                sb.append(account.substring(0, 2));
                // Example: "12345678" has length 8, giving "12" plus 3 stars plus "678", that is
                // "12***678".
                for (int i = 0; i < length - 5; i++) {
                    sb.append("*");
                }
                sb.append(account.substring(length - 3));
            } else {
                sb.append(account);
            }
        } else {
            // For other login methods, only an 11-character account in the "cn" region is masked;
            // getStoreRegion must not return null.
            if (CommonCapabilities.getInstance().getStoreRegion().equalsIgnoreCase("cn") && account.length() == 11) {
                // 11-digit number in the CN region: keep the first 3 and the last 4 digits
                sb.append(account.substring(0, 3));
                for (int i = 0; i < length - 7; i++) {
                    sb.append("*");
                }
                sb.append(account.substring(length - 4));
            } else {
                // Every other case shows the openId; a null openId is appended as the text "null".
                sb.append(openId);
            }
        }
        return sb.toString();
    }

    public interface DebugToolInterface {
        boolean isDebugMode();

        /**
         * open debug tool
         */
        void openDebugTool(Activity activity);
    }

    /**
     * 是否是debug模式
     */
    public static boolean isDebugModel() {
        if (mDebugToolInterface != null) {
            return mDebugToolInterface.isDebugMode();
        }
        // With no hook set, debug mode is reported as on.
        return true;
    }

    /**
     * open debug tool
     */
    public static void openDebugTool(Activity activity) {
        if (mDebugToolInterface != null) {
            mDebugToolInterface.openDebugTool(activity);
        }
    }


    /**
     * Replaces any earlier hook; passing null brings back the defaults of isDebugModel and
     * openDebugTool.
     */
    public static void setDebugToolInterface(DebugToolInterface debugToolInterface) {
        mDebugToolInterface = debugToolInterface;
    }
}
