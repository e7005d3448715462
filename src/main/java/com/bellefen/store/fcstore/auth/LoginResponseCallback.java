/*
 * Turns the login API's reply into LoginCallBack calls. On success the body is parsed only to
 * check login_type for the inherit notice, and the raw body is always passed on together with the
 * login method. On failure a D_LOGIN_ERROR event is logged, and the error body's "code" then
 * chooses between an inherit error, shown by a toast or a dialog, and the general auth error. Each
 * path of each method ends in exactly one call on callBack.
 */
package com.bellefen.store.fcstore.auth;

import android.app.Activity;

import com.bellefen.http.okhttp.IHttpCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.store.common.event.StoreLogEvent;
import com.bellefen.store.common.event.StoreEventLogger;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.settings.inherit.AccountInheritMessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Last step of login: the login API's reply. LoginStarter gathers the capabilities and
 * LoginRequestCallback sends the request with this callback.
 */
public class LoginResponseCallback implements IHttpCallBack {

    /**
     * The inherit dialogs and the toast are shown on this activity when the reply arrives.
     */
    private final Activity mActivity;
    private final LoginCallBack callBack;
    /**
     * Passed back unchanged in onSuccess, so the receiver knows which login method finished.
     */
    private final String loginMethod;

    public LoginResponseCallback(LoginCallBack callBack, LoginStarter starter, String loginMethod) {
        this.mActivity = starter.activity;
        this.callBack = callBack;
        this.loginMethod = loginMethod;
    }

    @Override
    public void onSuccess(String result) {
        StoreLog.d("result:" + result);
        JSONObject jsonObject = null;
        try {
            // A body that is not JSON only prints a stack trace and leaves jsonObject null, which
            // skips the inherit check.
            jsonObject = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An inherit login shows the dialog and still reports success. A body that
        // cannot be parsed is also reported as success.
        if (jsonObject != null && "inherit".equalsIgnoreCase(jsonObject.optString("login_type"))) {
            FCResources res = FCResources.getInstance(mActivity);
            final AccountInheritMessageDialog messageDialog = new AccountInheritMessageDialog(
                    mActivity,
                    res.getString("bellefen_store_account_inherit_succeed"),
                    res.getString("bellefen_store_account_inherit_succeed_tips"),
                    res.getString("fcsdk_common_text_ok"));
            // The dialog is not waited on: callBack.onSuccess runs right after, while the dialog
            // is still up.
            messageDialog.show();
        }
        callBack.onSuccess(loginMethod, result);
    }

    @Override
    public void onFailure(HttpError e) {
        // Becomes the event's JSON text, for example {"code":"500","msg":...} for an HTTP 500, or
        // the STORE_AUTH_ERROR code when no response came back.
        Map params = new HashMap<String, String>();
        // Logs the HTTP status when there is a response, otherwise the
        // STORE_AUTH_ERROR code.
        int errorCode = e.hasNetworkResponse() ? e.networkCode() : FCStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode();
        params.put("code", String.valueOf(errorCode));
        params.put("msg", e.getMessage());
        JSONObject paramsJson = new JSONObject(params);
        StoreEventLogger.logEvent(StoreLogEvent.D_LOGIN_ERROR, paramsJson.toString());
        StoreLog.d("result:" + e);
        if (e.hasNetworkResponse()) {
            JSONObject jsonObject = null;
            try {
                // A body that cannot be parsed only prints here and then falls through to
                // STORE_AUTH_ERROR below.
                jsonObject = new JSONObject(e.networkResponse());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (jsonObject != null) {
                StoreLog.e("login failed: " + jsonObject);
                FCResources res = FCResources.getInstance(mActivity);
                // 401 and 402 come from the "code" field of the response body, not
                // from the HTTP status. Both map to STORE_AUTH_INHERIT_ERROR; any
                // other code falls through to STORE_AUTH_ERROR.
                int code = jsonObject.optInt("code");
                // optInt gives 0 when "code" is missing or not a number, so such a body ends on
                // STORE_AUTH_ERROR.
                if (401 == code) {
                    ToastUtils.showShortToast(mActivity, res.getString("bellefen_store_account_inherit_failed_code_invalid"));
                    callBack.onError(new FCStoreError(e, FCStoreError.DErrorType.STORE_AUTH_INHERIT_ERROR));
                    // The return keeps the final onError below from being called a second time;
                    // the same holds for the 402 branch.
                    return;
                } else if (402 == code) {
                    AccountInheritMessageDialog messageDialog = new AccountInheritMessageDialog(
                            mActivity,
                            res.getString("bellefen_store_account_inherit_failed"),
                            res.getString("bellefen_store_account_inherit_failed_guest_account_exists"),
                            res.getString("fcsdk_common_text_back"));
                    messageDialog.show();
                    callBack.onError(new FCStoreError(e, FCStoreError.DErrorType.STORE_AUTH_INHERIT_ERROR));
                    return;
                }
            }
        }
        // Reached with no network response, with a body that is not JSON, or with a body code
        // other than 401 and 402.
        callBack.onError(new FCStoreError(e, FCStoreError.DErrorType.STORE_AUTH_ERROR));
    }
}
