/*
 * Validates phone login input, requests an SMS verification code from the server and passes a
 * login credential to the registered login callback. A single process-wide instance holds the
 * application context and the resource lookup. getVerifyCode checks the number against the parsed
 * country code and forwards it to sendVerificationCode, which starts the caller's countdown timer
 * before posting and closes it on every outcome except success. startLogin checks the number and a
 * six-character code, runs the caller's runnable, builds the credential with genCredential and
 * reports it through LoginEntryManager.
 */
package com.bellefen.store.fcstore.auth.login.mobile;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.fcsdk.sdk.common.utils.NetworkUtils;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.http.okhttp.IHttpCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.store.common.utils.AuthApi;
import com.bellefen.store.common.utils.FCStoreTimerManager;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.login.LoginEntryManager;
import com.bellefen.store.fcstore.auth.login.account.utils.AreaCodeUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileUtils {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    private static volatile MobileUtils mInstance = null;
    private final FCResources R;
    private final Context mContext;

    /**
     * Resources are obtained from the context passed in, while only the application context is
     * stored in mContext.
     */
    private MobileUtils(Context context) {

        R = FCResources.getInstance(context);
        mContext = context.getApplicationContext();
    }

    /**
     * Joins the number and the code with a comma before encoding. For example, 5551234 and 123456
     * become the string 5551234,123456, which is passed to MD5.encode2Base64. Only the phone
     * number is logged between the markers.
     */
    private String genCredential(String phoneNum, String code) {
        String origin = phoneNum + "," + code;
        StoreLog.d("############### Mobile login credential START ###############");
        StoreLog.d("phoneNum: " + phoneNum);
        String result = MD5.encode2Base64(origin);
        StoreLog.d("############### Mobile login credential END ###############");
        return result;
    }

    /**
     * The first caller's context creates the instance; contexts passed on later calls are ignored.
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

    /**
     * @param phoneNum phone number
     * @param areaCode area code
     * @param timer {@link FCStoreTimerManager} object managing send-code-period
     *
     * <p>Validates {@code phoneNum} and sends a verification code to it. The
     * {@code timer} is started before the request and closed when sending fails</p>
     */
    public void getVerifyCode(String phoneNum, String areaCode, FCStoreTimerManager timer) {
        if (phoneNum == null || TextUtils.isEmpty(phoneNum.trim())) {
            String str = R.getString("bellefen_store_auth_mobile_error_phone_number_is_empty");
            ToastUtils.toast(mContext, str);
            return;
        }

        // The number is trimmed only after the empty check, so a value made only of spaces is
        // reported as empty.
        phoneNum = phoneNum.trim();

        // The area code is reduced to its unsigned form before parsing. If that text is not an
        // integer, parseInt throws NumberFormatException, which nothing here catches.
        int countryCode = Integer.parseInt(AreaCodeUtils.getUnsignedCode(areaCode));

        if (!FCStoreUtils.validatePhoneNumber(countryCode, phoneNum)) {
            String str = R.getString("bellefen_store_auth_mobile_error_invalid_phone_number");
            ToastUtils.showLongToast(mContext, str);
            return;
        }

        // This path always sends type 3; other callers of the public sendVerificationCode choose
        // their own type.
        sendVerificationCode(timer, phoneNum, countryCode, 3);
    }

    public void sendVerificationCode(final FCStoreTimerManager timer, String phoneNum, int countryCode, int type) {
        String url = AuthApi.getSendSMSVerifyApi();

        HashMap<String, Object> params = new HashMap<>();
        // The signature input is the phone number followed by a fixed string decoded from Base64;
        // its MD5.encode2Hex result is sent as sig.
        String origin = phoneNum + MD5.decodeFromBase64("YmxhY2tEZU5B");

        params.put("bundleId", mContext.getPackageName());
        params.put("phone", phoneNum);
        params.put("areaId", countryCode);
        params.put("sig", MD5.encode2Hex(origin));
        params.put("type", type);

        // The timer starts before the request so the send button is disabled at once. Each
        // non-success branch below closes it to re-enable the button.
        timer.startTimer();

        HttpHelper.obtain().post(url, params, new IHttpCallBack() {
            @Override
            public void onSuccess(String response) {
                StoreLog.i("FCStore sendVerificationCode response success. response=" + response);
                // A null response matches no branch, so the timer keeps counting and no toast is
                // shown.
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.optString("status");
                        object.optString("message");

                        // Only status 1 leaves the countdown running; 2, 3, 404 and any other
                        // value close the timer. A missing status field gives an empty string from
                        // optString and lands in default.
                        switch (status) {
                            case "1":
                                StoreLog.d("Send verify code success");
                                String str = R.getString("bellefen_store_auth_mobile_send_verify_success");
                                ToastUtils.showShortToast(mContext,str);
                                break;
                            case "2":
                                timer.closeTimer();
                                StoreLog.d("Interval not reached");
                                String intervalNotReached = R.getString("bellefen_store_auth_mobile_error_interval_not_reached");
                                ToastUtils.showShortToast(mContext,intervalNotReached);
                                break;
                            case "3":
                                timer.closeTimer();
                                StoreLog.d("Server response: Send failed");
                                String sendFailed = R.getString("bellefen_store_auth_mobile_error_send_verify_failed");
                                ToastUtils.showShortToast(mContext, sendFailed);
                                break;
                            case "404":
                                timer.closeTimer();
                                StoreLog.d("Invalid phone number");
                                String phoneNumDNE = R.getString("bellefen_store_auth_forgot_password_no_account");
                                ToastUtils.showShortToast(mContext, phoneNumDNE);
                                break;
                            default:
                                timer.closeTimer();
                                StoreLog.d("Send verify unknown status. status=" + status);
                                String unknown = R.getString("bellefen_store_common_unknown_error");
                                String statusErrMsg = R.getString("settings_common_error_status_code");
                                // For an unrecognized status such as 7, the toast shows the
                                // unknown-error text, a line break, then the status label followed
                                // by 7.
                                String errMsg = unknown + "\n" + statusErrMsg + status;
                                ToastUtils.showShortToast(mContext, errMsg);
                                break;
                        }
                    } catch (JSONException e) {
                        // Unparseable JSON is handled like a failed send: the timer is closed and
                        // the generic send error is shown.
                        e.printStackTrace();
                        timer.closeTimer();
                        String sendFailed = R.getString("bellefen_store_auth_mobile_error_send_verification_error");
                        ToastUtils.showShortToast(mContext, sendFailed);
                    }
                }
            }

            @Override
            public void onFailure(HttpError err) {
                // The message depends on connectivity at the moment of failure: when online the
                // user gets the send error, when offline the network error.
                timer.closeTimer();
                if (NetworkUtils.isOnline(mContext)) {
                    String sendFailed = R.getString("bellefen_store_auth_mobile_error_send_verification_error");
                    ToastUtils.showShortToast(mContext, sendFailed);
                } else {
                    String sendFailed = R.getString("bellefen_store_common_net_error");
                    ToastUtils.showShortToast(mContext, sendFailed);
                }
            }
        });
    }

    /**
     * @param phoneNum phone number
     * @param verificationCode verification code the user received
     * @param runnable the runnable to run when ready to login
     *
     * <p>Validates phone number and verification code:
     * <p>When they pass, runs {@code runnable} and passes the login method and a
     * Base64 encoded credential built from the phone number and the code, in JSON
     * format, to the login callback; otherwise shows an error message.
     */
    public void startLogin(String phoneNum, String verificationCode, Runnable runnable) {
        // Both empty checks run before any trimming, and each stops at the first missing field
        // with its own toast.
        if (phoneNum == null || TextUtils.isEmpty(phoneNum.trim())) {
            String str = R.getString("bellefen_store_auth_mobile_error_no_phone_number");
            ToastUtils.toast(mContext, str);
            return;
        }

        if (verificationCode == null || TextUtils.isEmpty(verificationCode.trim())) {
            String str = R.getString("bellefen_store_common_text_please_enter_code");
            ToastUtils.toast(mContext, str);
            return;
        }

        verificationCode = verificationCode.trim();
        phoneNum = phoneNum.trim();

        // Only the length is checked: any six characters pass after trimming, and five or seven
        // give the invalid-code toast.
        if (verificationCode.trim().length() != 6) {
            String str = R.getString("bellefen_store_auth_mobile_error_invalid_verification_code");
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
            return;
        }

        // The runnable runs before the credential is built and before the callback check, so it
        // also runs when no login callback is registered.
        runnable.run();
        String credential = genCredential(phoneNum, verificationCode);

        HashMap<String, String> data = new HashMap<>();
        data.put("loginMethod", "mobile");
        data.put("credential", credential);

        // Builds a JSON object holding loginMethod mobile and the credential, serialized to a
        // string for the callback.
        JSONObject loginData = new JSONObject(data);
        // With no registered callback the login data is dropped and no message is shown.
        if (LoginEntryManager.getInstance().getLoginCallBack() != null) {
            LoginEntryManager.getInstance().getLoginCallBack().onSuccess("mobile", loginData.toString());
        }
    }
}
