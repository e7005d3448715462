/*
 * Validates account and password input, builds a JSON login payload and passes it to the login
 * callback held by LoginEntryManager. One shared instance keeps the Context from the first
 * getInstance call and uses it for resources, toasts and the device identifier. startLogin checks
 * both fields and runs the caller's start hook. It then places a credential JSON string inside an
 * outer JSON object together with the login method. getAccount strips a leading country calling
 * code from phone-number style accounts, in most cases only when the total length matches one
 * expected value.
 */
package com.obtarel.store.dstore.auth.login.account;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.dstore.auth.login.LoginEntryManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountLoginUtils {
    private final Context mContext;
    private final LCXResources R;
    /**
     * The volatile field lets the double-checked lock in getInstance publish a fully built
     * instance.
     */
    private volatile static AccountLoginUtils instance;

    private AccountLoginUtils(Context context) {
        mContext = context;
        R = LCXResources.getInstance(context);
    }

    /**
     * Later calls return the same instance and ignore their context argument, so the first context
     * is kept for all later calls.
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

    public void startLogin(String loginMethod, String account, String pwd, Runnable onStartLogin) {
        // An input that is blank after trimming counts as empty; in inherit mode, both checks show
        // the same failure message instead of a field-specific one.
        if (account == null || TextUtils.isEmpty(account.trim())) {
            ToastUtils.showShortToast(mContext, "inherit".equals(loginMethod) ? R.getString("dena_store_tw_account_inherit_failed") : R.getString("dena_store_tw_auth_account_account_empty"));
            return;
        }

        if (pwd == null || TextUtils.isEmpty(pwd.trim())) {
            ToastUtils.showShortToast(mContext, "inherit".equals(loginMethod) ? R.getString("dena_store_tw_account_inherit_failed") : R.getString("dena_store_tw_auth_account_password_empty"));
            return;
        }

        // Runs only once both fields pass and before the payload is built, so the caller's
        // progress UI never appears for rejected input.
        onStartLogin.run();

        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("loginMethod", loginMethod);
        // Both values are trimmed here, so surrounding spaces never reach the credential.
        loginMap.put("credential", genCredential(account.trim(), pwd.trim()));
        // The credential is already a JSON string, so the outer object carries it as an escaped
        // string value, not as a nested object.
        JSONObject loginJSON = new JSONObject(loginMap);
        // With no callback registered, the payload is built and then dropped without any message.
        if (LoginEntryManager.getInstance().getLoginCallBack() != null) {
            LoginEntryManager.getInstance().getLoginCallBack().onSuccess(loginMethod, loginJSON.toString());
        }
    }

    private String genCredential(String account, String pwd) {
        HashMap<String, String> credentialMap = new HashMap<>();
        credentialMap.put("account", getAccount(account));
        // The password is passed through MD5.encode2Base64 and then Uri.encode, which
        // percent-encodes characters that Base64 output can contain, such as +, / and =.
        credentialMap.put("password", Uri.encode(MD5.encode2Base64(pwd)));
        credentialMap.put("device_uuid", DenaStoreUtils.getDeviceIdentifier(mContext));
        JSONObject credentialJSON = new JSONObject(credentialMap);
        String credential = credentialJSON.toString();
        return credential;
    }

    private String getAccount(String account) {
        String processedAccount = account;

        // Digits-only accounts are checked for a country code written without a plus sign; none of
        // the prefixes below overlap, so at most one branch applies.
        if (account.matches("\\d+")) {
            // 数字开头的手机号码，国家区号根据手机号码长度做判断
           if (account.startsWith("086")) {
                // This prefix is removed at any length; for example, 08612345678901 becomes
                // 12345678901.
                processedAccount = account.substring(3);
            } else if (account.length() >= 11 && account.startsWith("86")) {
                // Without the leading zero, the prefix is stripped only at 11 or more digits:
                // 8612345678901 (13 digits) gives 12345678901, while 8612345 stays unchanged.
                processedAccount = account.substring(2);
            } else if (account.startsWith("852")) {
                // The remaining prefixes are stripped only at one exact length, otherwise the
                // account is returned as typed; here the kept part is eight digits, so 85212345678
                // (11) becomes 12345678.
                if (account.length() == 11) {
                    processedAccount = account.substring(3);
                }
            } else if (account.startsWith("0852")) {
                if (account.length() == 12) {
                    processedAccount = account.substring(4);
                }
            } else if (account.startsWith("00852")) {
                if (account.length() == 13) {
                    processedAccount = account.substring(5);
                }
            } else if (account.startsWith("853")) {
                if (account.length() == 11) {
                    processedAccount = account.substring(3);
                }
            } else if (account.startsWith("0853")) {
                if (account.length() == 12) {
                    processedAccount = account.substring(4);
                }
            } else if (account.startsWith("00853")) {
                if (account.length() == 13) {
                    processedAccount = account.substring(5);
                }
            } else if (account.startsWith("886")) {
                // For this code the kept part is ten digits: 13 minus 3, 14 minus 4 and 15 minus
                // 5.
                if (account.length() == 13) {
                    processedAccount = account.substring(3);
                }
            } else if (account.startsWith("0886")) {
                if (account.length() == 14) {
                    processedAccount = account.substring(4);
                }
            } else if (account.startsWith("00886")) {
                if (account.length() == 15) {
                    processedAccount = account.substring(5);
                }
            }
        } else {
            // 其他取国家区号
            if (account.startsWith("+086")) {
                // Any account that is not all digits, such as an email, lands in this branch and
                // stays unchanged unless it starts with one of these plus prefixes; +086 and +86
                // are stripped at any length.
                processedAccount = account.substring(4);
            } else if (account.startsWith("+86")) {
                processedAccount = account.substring(3);
            } else if (account.startsWith("+852")) {
                // The lengths here count the plus sign, so +85212345678 (12) still leaves eight
                // digits; the text after the prefix is not checked to be digits.
                if (account.length() == 12) {
                    processedAccount = account.substring(4);
                }
            } else if (account.startsWith("+0852")) {
                if (account.length() == 13) {
                    processedAccount = account.substring(5);
                }
            } else if (account.startsWith("+853")) {
                if (account.length() == 12) {
                    processedAccount = account.substring(4);
                }
            } else if (account.startsWith("+0853")) {
                if (account.length() == 13) {
                    processedAccount = account.substring(5);
                }
            } else if (account.startsWith("+886")) {
                // As in the digits branch, this code keeps ten characters after the prefix: 14
                // minus 4 and 15 minus 5.
                if (account.length() == 14) {
                    processedAccount = account.substring(4);
                }
            } else if (account.startsWith("+0886")) {
                if (account.length() == 15) {
                    processedAccount = account.substring(5);
                }
            }
        }

        // Returns the input itself when no branch matched or the length check failed.
        return processedAccount;
    }
}
