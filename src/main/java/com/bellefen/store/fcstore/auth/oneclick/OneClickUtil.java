/*
 * Builds a one-click login credential from device identifiers and passes it to a LoginCallBack.
 * doLogin first checks the Android ID: if it is empty or all zeros, it shows
 * AccountSecurityAlertDialog and continues only when the user taps continue. getCredential joins
 * the stored UUID and the Android ID, hashes the result with MD5.encode2Base64 and wraps it in an
 * AsyncJob. When the job returns a non-empty result, it sends a JSON string to onSuccess. Each
 * getInstance call returns a new object bound to the given activity.
 */
package com.bellefen.store.fcstore.auth.oneclick;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.async.AsyncJob;
import com.bellefen.store.common.async.Callback;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.common.utils.StoreLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickUtil {
    private static final String MODE_COMPATIBLE = "compatible";
    private static final String MODE_COMPATIBLE_KEY = "mode";
    private static final Boolean isCompatibleMode = null;

    private final Activity mActivity;

    private OneClickUtil(Activity activity) {
        mActivity = activity;
    }

    public static OneClickUtil getInstance(Activity activity) {
        StoreLog.d("getInstance: ");
        return new OneClickUtil(activity);
    }


    public void login(final LoginCallBack callBack) {
        StoreLog.d("login");
        doLogin(callBack);
    }

    private void doLogin(final LoginCallBack callBack) {
        final String androidId = AppUtil.getAndroidId(mActivity);
        // An empty or all-zero Android ID, such as "0000000000000000", leads to the warning dialog
        // first; if the user presses back, the flow ends and callBack is never called.
        if (TextUtils.isEmpty(androidId) || isZeroSequence(androidId)) {
            AccountSecurityAlertDialog dialog = new AccountSecurityAlertDialog(mActivity);
            dialog.setBtnOkListener(new AccountSecurityAlertDialog.BtnOkListener() {
                @Override
                public void onClick(View v) {
                    getCredential(callBack);
                }
            });
            dialog.show();
        } else {
            getCredential(callBack);
        }
    }

    private void getCredential(final LoginCallBack callBack) {
        AsyncJob<String> credential = getCredential();
        credential.start(new Callback<String>() {
            @Override
            public void onResult(String innerCred) {
                // Null and empty results both go to onError with STORE_AUTH_ERROR.
                if (!"".equals(innerCred) && innerCred != null) {
                    try {
                        // The JSON object holds loginMethod set to oneClick and credential set to
                        // the hash, and onSuccess also receives "oneClick" as its first argument.
                        JSONObject credentialFormat = new JSONObject();
                        credentialFormat.put("loginMethod", "oneClick");
                        credentialFormat.put("credential", innerCred);
                        StoreLog.d("credential generated");
                        callBack.onSuccess("oneClick", credentialFormat.toString());
                    } catch (JSONException e) {
                        String errorMsg = "Error generating credential for login API.";
                        StoreLog.e(errorMsg, e);
                        callBack.onError(
                                new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR)
                        );
                    }
                } else {
                    String errorMsg = "Generate store credential error";
                    StoreLog.e(errorMsg);
                    callBack.onError(
                            new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR)
                    );
                }
            }

            @Override
            public void onError(Exception e) {
                // A job failure only shows a short network-error toast.
                ToastUtils.
                        showShortToast(
                                mActivity,
                                FCResources.getInstance(mActivity).getString("bellefen_store_common_net_error")
                        );
            }
        });
    }

    private boolean isZeroSequence(String input) {
        // Whitespace is trimmed first, so " 000 " counts as zero, and input that is empty after
        // trimming also returns true because the loop never runs.
        char[] temp = input.trim().toCharArray();
        boolean compatibleCredential = true;
        Character zeroCharacter = '0';
        for (char aTemp : temp) {
            if (!zeroCharacter.equals(aTemp)) {
                compatibleCredential = false;
                break;
            }
        }
        return compatibleCredential;
    }

    private AsyncJob<String> getCredential() {
        StoreLog.d("=========== credential info START ============");
        // The hash is computed right here, as the argument to AsyncJob.wrapper, before the caller
        // calls start on the job.
        return AsyncJob.wrapper(MD5.encode2Base64(getIdSequence()));
    }

    private String getIdSequence() {
        // The format is the UUID, a dot, then the Android ID, so UUID abc and ID 123 give
        // "abc.123"; the Android ID is read again here rather than reused from doLogin.
        return FCStoreUtils.getUUID(mActivity)
                + "." + AppUtil.getAndroidId(mActivity);
    }
}
