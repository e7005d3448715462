/*
 * Validates account and password input, normalizes the account, and packs it with a hashed
 * password and a device identifier into a JSON credential that it passes to the login callback
 * held by LoginEntryManager. A single shared instance keeps the context and resources from its
 * first creation. getAccount strips a leading prefix from the account only when the prefix and
 * total length match one of its listed cases, returning other input unchanged.
 */
package com.bellefen.store.fcstore.auth.login.account;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.fcstore.auth.login.LoginEntryManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountLoginUtils {

    private static volatile AccountLoginUtils instance;
    private final Context mContext;
    private final FCResources R;

    private AccountLoginUtils(Context context) {
        mContext = context;
        R = FCResources.getInstance(context);
    }

    /**
     * The password goes through MD5.encode2Base64 and is then URI-encoded, so any +, / or = in
     * that output become percent escapes; the JSON holds account, password and device_uuid.
     */
    private String genCredential(String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("account", getAccount(account));
        params.put("password", Uri.encode(MD5.encode2Base64(password)));
        params.put("device_uuid", FCStoreUtils.getDeviceIdentifier(mContext));

        JSONObject object = new JSONObject(params);
        return object.toString();
    }

    private String getAccount(String account) {
        // All-digit input is checked against unprefixed forms, anything else against forms
        // starting with +.
        if (account.matches("\\d+")) {
            // The 086 form is checked first and stripped at any length, e.g. 08612345678 becomes
            // 12345678.
            if (account.startsWith("086")) {
                account = account.substring(3);
                return account;
            } else if (account.length() >= 11 && account.startsWith("86")) {
                account = account.substring(2);
                return account;
            }

            // The remaining cases need an exact total length per prefix, e.g. 85212345678 (11
            // digits) becomes 12345678, but a 10-digit value starting with 852 is returned
            // unchanged.
            if (account.startsWith("852") && account.length() == 11) {
                account = account.substring(3);
                return account;
            } else if (account.startsWith("0852") && account.length() == 12) {
                account = account.substring(4);
                return account;
            } else if (account.startsWith("00852") && account.length() == 13) {
                account = account.substring(5);
                return account;
            } else if (account.startsWith("853") && account.length() == 11) {
                account = account.substring(3);
                return account;
            } else if (account.startsWith("0853") && account.length() == 12) {
                account = account.substring(4);
                return account;
            } else if (account.startsWith("00853") && account.length() == 13) {
                account = account.substring(5);
                return account;
            } else if (account.startsWith("886") && account.length() == 13) {
                account = account.substring(3);
                return account;
            } else if (account.startsWith("0886") && account.length() == 14) {
                account = account.substring(4);
                return account;
            } else if (account.startsWith("00886") && account.length() == 15) {
                account = account.substring(5);
                return account;
            } else {
                return account;
            }
        } else {
            // As in the digit branch, +086 and +86 are stripped without a length check, e.g.
            // +8612345678901 becomes 12345678901.
            if (account.startsWith("+086")) {
                account = account.substring(4);
                return account;
            } else if (account.startsWith("+86")) {
                account = account.substring(3);
                return account;
            }

            if (account.startsWith("+852") && account.length() == 12) {
                account = account.substring(4);
                return account;
            } else if (account.startsWith("+0852") && account.length() == 13) {
                account = account.substring(5);
                return account;
            } else if (account.startsWith("+853") && account.length() == 12) {
                account = account.substring(4);
                return account;
            } else if (account.startsWith("+0853") && account.length() == 13) {
                account = account.substring(5);
                return account;
            } else if (account.startsWith("+886") && account.length() == 14) {
                account = account.substring(4);
                return account;
            } else if (account.startsWith("+0886") && account.length() == 15) {
                account = account.substring(5);
                return account;
            } else {
                // Input matching no case, such as an email address, is returned unchanged.
                return account;
            }
        }
    }

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static AccountLoginUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountLoginUtils.class) {
                if (instance == null) {
                    instance = new AccountLoginUtils(context);
                }
            }
        }
        return instance;
    }

    public void startLogin(String loginMethod, String account, String password, final Runnable action) {
        if (account == null || TextUtils.isEmpty(account.trim())) {
            // An "inherit" login shows one generic failure message for either blank field; other
            // methods name the blank field.
            ToastUtils.showShortToast(mContext, "inherit".equals(loginMethod) ? R.getString("bellefen_store_account_inherit_failed") : R.getString("bellefen_store_auth_account_account_empty"));
            return;
        }

        if (password == null || TextUtils.isEmpty(password.trim())) {
            ToastUtils.showShortToast(mContext, "inherit".equals(loginMethod) ? R.getString("bellefen_store_account_inherit_failed") : R.getString("bellefen_store_auth_account_password_empty"));
            return;
        }

        // The action runs only after both checks pass and before the credential is built;
        // AccountLoginDialog passes one that shows progress.
        action.run();

        // Both values are trimmed, so spaces around the password are not part of the hash.
        String credential = genCredential(account.trim(), password.trim());
        Map<String, String> params = new HashMap<>();
        params.put("loginMethod", loginMethod);
        // The credential is itself a JSON string stored as a string value, so the outer JSON
        // escapes its quotes.
        params.put("credential", credential);

        JSONObject object = new JSONObject(params);

        // Without a registered callback the JSON is built but not delivered anywhere.
        if (LoginEntryManager.getInstance().getLoginCallBack() != null) {
            LoginEntryManager.getInstance().getLoginCallBack().onSuccess(loginMethod, object.toString());
        }
    }
}
