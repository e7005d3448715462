/*
 * Validates phone login input and requests SMS verification codes for the mobile login dialog,
 * through one process-wide instance. startLogin checks the phone and a 6-character code, hashes
 * them into a credential, wraps it in JSON with the login method and passes it to the login
 * callback held by LoginEntryManager, with no network call of its own. getVerifyCode checks the
 * number against the area code, and sendVerificationCode posts a signed request; the caller's
 * timer is started before the request and closed on every non-success outcome. Each warning is
 * shown as a toast rather than returned.
 */
package com.obtarel.store.dstore.auth.login.mobile;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.HttpHelper;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.lcx.sdk.common.utils.NetworkUtils;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.utils.AuthApi;
import com.obtarel.store.common.utils.DenaStoreTimerManager;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.login.LoginEntryManager;
import com.obtarel.store.dstore.auth.login.account.utils.AreaCodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileUtils {

    /**
     * volatile makes a fully constructed instance visible to other threads in the double-checked
     * locking of getInstance.
     */
    private static volatile MobileUtils mInstance;

    private final LCXResources R;
    private final Context mContext;

    private MobileUtils(Context activity) {
        R = LCXResources.getInstance(activity);
        // Keeps the application context, so the singleton holds no reference to the activity it
        // was created with.
        mContext = activity.getApplicationContext();
    }

    /**
     * The context is used only for the first creation; later calls return the same instance and
     * ignore their argument.
     */
    public static MobileUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MobileUtils.class) {
                if (mInstance == null) {
                    mInstance = new MobileUtils(context);
                }
            }
        }
        return mInstance;
    }

    public void startLogin(String mobile, String code, final Runnable onStartLogin) {
        // Checks run in order (phone present, code present, code length 6), and the first failure
        // shows a toast and returns.
        if (mobile == null || TextUtils.isEmpty(mobile.trim())) {
            String warning = R.getString("dena_store_tw_auth_mobile_error_no_phone_number");
            ToastUtils.toast(mContext, warning);
            return;
        }

        if (code == null || TextUtils.isEmpty(code.trim())) {
            String warning = R.getString("dena_store_tw_auth_mobile_error_no_verification_code");
            ToastUtils.toast(mContext, warning);
            return;
        }

        final String verifyCode = code.trim();
        final String phoneNum = mobile.trim();

        // Length is checked after trimming, so " 123456 " passes as "123456" while "12345" is
        // rejected.
        if (verifyCode.trim().length() != 6) {
            String error = R.getString("dena_store_tw_auth_mobile_error_invalid_verification_code");
            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
            return;
        }

        // Runs before the credential is built and handed to the callback, so the caller's progress
        // UI is already up when the callback fires.
        onStartLogin.run();
        String credential = genCredential(phoneNum, verifyCode);
        Map<String, String> params = new HashMap<>();
        params.put("loginMethod", "mobile");
        params.put("credential", credential);

        // Produces an object like {"loginMethod":"mobile","credential":"..."}, which is passed on
        // as a string.
        JSONObject obj = new JSONObject(params);
        String dSdkCredential = obj.toString();

        // Without a registered callback the credential goes nowhere, and nothing is reported back.
        if (LoginEntryManager.getInstance().getLoginCallBack() != null) {
            LoginEntryManager.getInstance().getLoginCallBack().onSuccess("mobile", dSdkCredential);
        }

    }

    private String genCredential(String phoneNum, String code) {
        // Joins with a comma, e.g. phone "123" and code "456789" give "123,456789", which is then
        // MD5-hashed and Base64-encoded.
        String origin = phoneNum + "," + code;

        StoreLog.d("############### Mobile login credential START ###############");
        StoreLog.d("phoneNum: " + phoneNum);
        String credential = MD5.encode2Base64(origin);
        StoreLog.d("############### Mobile login credential END ###############");

        return credential;
    }

    public void getVerifyCode(String mobile, String areaCode, final DenaStoreTimerManager timerManager) {
        if (mobile == null || TextUtils.isEmpty(mobile.trim())) {
            ToastUtils.toast(mContext, R.getString("dena_store_tw_auth_mobile_error_phone_number_is_empty"));
            return;
        }

        final String phoneNum = mobile.trim();

        // codeToUnsign converts the displayed code before parsing; Integer.parseInt throws
        // NumberFormatException if the result is not a plain integer.
        final int areaId = Integer.parseInt(AreaCodeUtils.codeToUnsign(areaCode));
        boolean checkedSuccess = DenaStoreUtils.validatePhoneNumber(areaId, phoneNum);
        if (checkedSuccess) {
            // The value 3 is sent as the request's type field.
            sendVerificationCode(timerManager, phoneNum, areaId, 3);
        } else {
            String warning = R.getString("dena_store_tw_auth_mobile_error_invalid_phone_number");
            ToastUtils.showLongToast(mContext, warning);
        }
    }


    public void sendVerificationCode(final DenaStoreTimerManager timerManager, String phoneNum, int areaId, int type) {
        String url = AuthApi.getSendSMSVerifyApi();
        Map<String, Object> param = new HashMap<>();
        // The signature is the MD5 hex of the phone number followed by a fixed suffix, so it
        // changes with each number.
        String sig = phoneNum + "SIG_SALT_PLACEHOLDER";
        param.put("bundleId", mContext.getPackageName());
        param.put("phone", phoneNum);
        param.put("areaId", areaId);
        param.put("sig", MD5.encode2Hex(sig));
        param.put("type", type);

        // 发送请求前启动timer, 失败时关闭
        timerManager.startTimer();

        HttpHelper.obtain()
                .post(url, param, new IHttpCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        StoreLog.i("D-Store sendVerificationCode response success. response=" + response);
                        // A null body returns without closing the timer, so the countdown keeps
                        // running.
                        if (response == null) return;
                        try {
                            JSONObject result = new JSONObject(response);
                            String status = result.optString("status");
                            result.optString("message");
                            switch (status) {
                                // Success leaves the timer running, so the resend countdown
                                // continues to its end.
                                case "1":
                                    StoreLog.d("Send verify code success");
                                    ToastUtils.showShortToast(mContext, R.getString("dena_store_tw_auth_mobile_send_verify_success"));
                                    break;
                                case "2":
                                    timerManager.closeTimer();
                                    StoreLog.d("Interval not reached");
                                    ToastUtils.showShortToast(mContext, R.getString("dena_store_tw_auth_mobile_error_interval_not_reached"));
                                    break;
                                case "3":
                                    timerManager.closeTimer();
                                    StoreLog.d("Server response: Send failed");
                                    ToastUtils.showShortToast(mContext, R.getString("dena_store_tw_auth_mobile_error_send_verify_failed"));
                                    break;
                                case "404":
                                    timerManager.closeTimer();
                                    StoreLog.d("Invalid phone number");
                                    ToastUtils.showShortToast(mContext, R.getString("dena_store_tw_auth_forgot_password_no_account"));
                                    break;
                                default:
                                    timerManager.closeTimer();
                                    StoreLog.d("Send verify unknown status. status=" + status);
                                    ToastUtils.showShortToast(mContext, R.getString("dena_store_base_mobile_err_msg_unknown_error") + "\n" + R.getString("settings_common_error_status_code") + status);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            timerManager.closeTimer();
                            ToastUtils.showShortToast(mContext, R.getString("dena_store_tw_auth_mobile_error_send_verification_error"));
                        }
                    }

                    @Override
                    public void onFailure(HttpError e) {
                        timerManager.closeTimer();
                        // Chooses between a generic send error and a no-network message, depending
                        // on whether the device reports being online.
                        if (NetworkUtils.isOnline(mContext)) {
                            ToastUtils.showShortToast(mContext, R.getString("dena_store_tw_auth_mobile_error_send_verification_error"));
                        } else {
                            ToastUtils.showShortToast(mContext, R.getString("dena_store_base_common_error_without_net"));
                        }
                    }
                });
    }
}
