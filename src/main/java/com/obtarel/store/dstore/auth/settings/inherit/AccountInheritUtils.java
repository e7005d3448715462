/*
 * Runs the network steps of an account transfer. inheritAccount posts the device identifier to a
 * check endpoint and, depending on the response code, opens the choice dialog, goes straight to a
 * code, or shows an error. getInheritCode posts the device identifier and a reset flag to an apply
 * endpoint, decrypts the returned password, and reports the code, the password and the seconds
 * remaining through a callback. Both dialogs in this package also call getInheritCode. Its failure
 * codes are therefore shared: the server's own code on a non-200 reply, -1 for a transport error,
 * and -2 when the password cannot be decrypted.
 */
package com.obtarel.store.dstore.auth.settings.inherit;

import android.app.Activity;
import android.content.Context;

import com.obtarel.http.okhttp.callback.JsonCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AESOperator;
import com.obtarel.lcx.sdk.common.utils.HttpHelper;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.utils.AuthApi;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.dstore.auth.model.AccountResult;
import com.obtarel.store.dstore.auth.settings.AccountDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountInheritUtils {
    public static void inheritAccount(Activity activity, AccountResult entity, AccountDialog.FunctionCallback callback) {
        //取得继承数据
        String api = AuthApi.getInheritCheckApi();
        Map<String, Object> params = new HashMap<>();
        params.put("device_info", DenaStoreUtils.getDeviceIdentifier(activity));
        HttpHelper.obtain().post(api, params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                LCXResources R = LCXResources.getInstance(activity);
                // optInt yields 0 when code is missing or not a number; 0 falls through to the
                // generic failure toast.
                int code = response.optInt("code");
                // 200 opens the two-option dialog. 201 skips that dialog and requests a code
                // directly. 403 shows the cross-device message.
                if (code == 200) {
                    AccountInheritDialog accountDialog = new AccountInheritDialog(activity, entity, callback);
                    accountDialog.show();
                } else if (code == 201) {
                    //取得继承码
                    getInheritCode(activity, false, new GetInheritCodeCallback() {
                        @Override
                        public void onSuccess(String code, String pass, long remain) {
                            GenerateInheritCodeDialog dialog = new GenerateInheritCodeDialog(activity, code, pass, remain);
                            dialog.show();
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            if (code == 403) {
                                AccountInheritMessageDialog dialog = new AccountInheritMessageDialog(activity,
                                        R.getString("dena_store_tw_account_inherit_login_across_devices"),
                                        R.getString("dena_store_tw_account_inherit_login_across_devices_tips"),
                                        R.getString("dena_store_tw_account_inherit_login_across_devices_ok"));
                                dialog.show();
                            } else {
                                ToastUtils.showShortToast(activity, R.getString("dena_store_tw_account_inherit_failed_tips"));
                            }
                        }
                    });
                } else if (code == 403) {
                    AccountInheritMessageDialog dialog = new AccountInheritMessageDialog(activity,
                            R.getString("dena_store_tw_account_inherit_login_across_devices"),
                            R.getString("dena_store_tw_account_inherit_login_across_devices_tips"),
                            R.getString("dena_store_tw_account_inherit_login_across_devices_ok"));
                    dialog.show();
                } else {
                    ToastUtils.showShortToast(activity, R.getString("dena_store_tw_account_inherit_failed_tips"));
                }
            }

            @Override
            public void onFailure(HttpError httpError) {
                ToastUtils.showShortToast(activity, LCXResources.getInstance(activity).getString("dena_store_tw_account_inherit_failed_tips"));
            }
        });
    }

    public static void getInheritCode(Context context, boolean reset, GetInheritCodeCallback callback) {
        String api = AuthApi.getInheritApplyApi();
        Map<String, Object> params = new HashMap<>();
        params.put("device_info", DenaStoreUtils.getDeviceIdentifier(context));
        // False is used when a code is first shown. True is sent by the regenerate button in the
        // code dialog.
        params.put("reset", reset);
        HttpHelper.obtain().post(api, params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject entity) {
                int code = entity.optInt("code");
                if (code == 200) {
                    // The password arrives encrypted and is decrypted with a fixed key and IV. On
                    // any decryption exception the callback gets -2 and the method returns before
                    // reading the code, so onSuccess never receives a half-filled result.
                    String encrypt = entity.optString("inherit_pwd");
                    String pass = null;
                    try {
                        pass = AESOperator.decrypt(encrypt, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(-2, "");
                        }
                        return;
                    }
                    String id = entity.optString("inherit_code");
                    // optLong gives 0 when the field is absent, and the code dialog then shows
                    // zero time left at once.
                    long remaining = entity.optLong("remaining_seconds");
                    if (callback != null) {
                        callback.onSuccess(id, pass, remaining);
                    }
                } else {
                    if (callback != null) {
                        // The server's code is passed through unchanged so that callers can tell
                        // 403 and 405 apart. The message is always empty here.
                        callback.onFailure(code, "");
                    }
                }
            }

            @Override
            public void onFailure(HttpError httpError) {
                if (callback != null) {
                    // -1 marks a transport failure. This is the only path that fills the message,
                    // taking it from the HTTP error.
                    callback.onFailure(-1, httpError.getMessage());
                }
            }
        });
    }

    /**
     * Results of getInheritCode. On success it reports the transfer code, the decrypted password
     * and the seconds left; on failure, a server code, -1 or -2, plus a message. Every path checks
     * for a null callback, so passing null simply drops the result.
     */
    public interface GetInheritCodeCallback {
        void onSuccess(String code, String pass, long remain);
        void onFailure(int code, String message);
    }
}
