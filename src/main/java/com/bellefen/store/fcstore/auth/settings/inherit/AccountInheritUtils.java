/*
 * Holds two static network helpers for account inheritance. getInheritCode posts the device
 * identifier and a reset flag, decrypts the returned password, and reports either the code,
 * password and remaining seconds, or a failure code. inheritAccount posts the device identifier to
 * the check endpoint and picks the next screen from the result code. 200 opens
 * AccountInheritDialog; 201 fetches a code at once and opens GenerateInheritCodeDialog; 403 shows
 * the cross-device message; anything else shows a toast. The dialogs reuse getInheritCode for
 * their own fetch and regenerate buttons.
 */
package com.bellefen.store.fcstore.auth.settings.inherit;

import android.app.Activity;
import android.content.Context;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AESUtil;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.store.common.utils.AuthApi;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.fcstore.auth.model.AccountResult;
import com.bellefen.store.fcstore.auth.settings.AccountDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountInheritUtils {

    /**
     * Result contract: onSuccess gets the code, the decrypted password and the remaining lifetime
     * in seconds. onFailure gets the server's code with an empty message, -2 with an empty message
     * when decryption fails, or -1 with the error's message for an HTTP failure.
     */
    public interface GetInheritCodeCallback {
        void onSuccess(String inheritCode, String inheritPass, long expiredTime);
        void onFailure(int code, String msg);
    }

    /**
     * reset is sent unchanged: callers pass false for a first fetch and true to regenerate.
     * callback may be null, and every path checks it before calling.
     */
    public static void getInheritCode(Context context, boolean reset, final GetInheritCodeCallback callback) {
        String url = AuthApi.getInheritApplyApi();
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_info", FCStoreUtils.getDeviceIdentifier(context));
        params.put("reset", reset);

        HttpHelper.obtain().post(url, params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // optInt returns 0 when code is absent, so such a response takes the failure
                // branch and reports code 0.
                int code = response.optInt("code");
                if (code == 200) { // success
                    String encryptPass = response.optString("inherit_pwd");
                    String inheritCode;
                    String inheritPass;
                    try {
                        // The password arrives encrypted in inherit_pwd and is decrypted with
                        // AESUtil using the key and IV strings given here. Any exception ends the
                        // request as failure -2, so a code is never delivered without its
                        // password.
                        inheritPass = AESUtil.decrypt(encryptPass, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(-2, "");
                        }
                        return;
                    }

                    // Read only after decryption succeeds. Under org.json a missing field gives an
                    // empty code or a lifetime of 0, and a lifetime of 0 makes
                    // GenerateInheritCodeDialog's countdown show zero at once.
                    inheritCode = response.optString("inherit_code");
                    long expiredTime = response.optLong("remaining_seconds"); // 秒
                    if (callback != null) {
                        callback.onSuccess(inheritCode, inheritPass, expiredTime);
                    }
                } else { // 失败
                    if (callback != null) {
                        callback.onFailure(code, "");
                    }
                }
            }

            @Override
            public void onFailure(HttpError error) {
                if (callback != null) {
                    callback.onFailure(-1, error.getMessage());
                }
            }
        });
    }

    /**
     * The entity and callback are passed only to AccountInheritDialog on code 200; the other
     * branches use just the activity.
     */
    public static void inheritAccount(final Activity activity, final AccountResult entity, final AccountDialog.FunctionCallback callback) {
        String url = AuthApi.getInheritCheckApi();
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_info", FCStoreUtils.getDeviceIdentifier(activity));

        HttpHelper.obtain().post(url, params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // Resources are looked up once here and shared by every branch, including the
                // nested getInheritCode callbacks.
                FCResources res = FCResources.getInstance(activity);
                int code = response.optInt("code");
                if (code == 200) {
                    AccountInheritDialog dialog = new AccountInheritDialog(activity, entity, callback);
                    dialog.show();
                } else if (code == 201) { // 201 生成帐号凭证
                    // Code 201 skips AccountInheritDialog and fetches a code straight away with
                    // reset false; its failure handling is the same as AccountInheritDialog's left
                    // button.
                    getInheritCode(activity, false, new GetInheritCodeCallback() {
                        @Override
                        public void onSuccess(String inheritCode, String inheritPass, long expiredTime) {
                            GenerateInheritCodeDialog dialog = new GenerateInheritCodeDialog(activity, inheritCode, inheritPass, expiredTime);
                            dialog.show();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (code ==403 ) {
                                AccountInheritMessageDialog dialog= new AccountInheritMessageDialog(activity,res.getString("bellefen_store_account_inherit_login_across_devices"),res.getString("bellefen_store_account_inherit_login_across_devices_tips"),res.getString("fcsdk_common_text_ok"));
                                dialog.show();
                            } else {
                                ToastUtils.showShortToast(activity,res.getString("bellefen_store_account_inherit_failed_tips"));
                            }
                        }
                    });
                } else if (code == 403) { // 跨设备登录
                    AccountInheritMessageDialog dialog = new AccountInheritMessageDialog(activity,
                            res.getString("bellefen_store_account_inherit_login_across_devices"),
                            res.getString("bellefen_store_account_inherit_login_across_devices_tips"),
                            res.getString("fcsdk_common_text_ok"));
                    dialog.show();
                } else {
                    ToastUtils.showShortToast(activity,res.getString("bellefen_store_account_inherit_failed_tips"));
                }
            }

            @Override
            public void onFailure(HttpError err) {
                // An HTTP failure has no server code, so there is no 403 check and only the
                // generic failure toast is shown.
                ToastUtils.showShortToast(activity,FCResources.getInstance(activity).getString("bellefen_store_account_inherit_failed_tips"));
            }
        });
    }
}
