/*
 * Sends SMS verification-code requests and builds phone-login credentials for a store login flow,
 * through one process-wide instance. getVerifyCode checks and trims the phone number, turns the
 * area code into a numeric id and hands off to sendVerificationCode. That method posts a signed
 * form to one of two endpoints, chosen by login method, and starts or stops the caller's countdown
 * timer according to the reply. startLogin later checks the phone number and six-character code,
 * builds a Base64 credential in one of two formats, and passes it as JSON to the login callback
 * held by LoginEntryManager. All user feedback is by toast, using strings looked up by name.
 */
package com.bellefen.store.fcstore.auth.login.mobileauth;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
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
import com.bellefen.store.fcstore.auth.login.bean.MobileAuthRequestBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号认证服务访问接口
 */
public class MobileAuthUtils {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile MobileAuthUtils mInstance = null;
    private final Context mContext;
    /**
     * Looks up localized strings by resource name; it is built from the first caller's context.
     */
    private final FCResources R;

    /**
     * Keeps the application context rather than the passed one, so the singleton does not hold on
     * to an activity.
     */
    private MobileAuthUtils(Context context) {
        R = FCResources.getInstance(context);
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument. The second null check inside the lock stops two threads that both passed the
     * first check from each creating an instance.
     */
    public static MobileAuthUtils getInstance(Context mContext) {
        if (mInstance == null) {
            synchronized (MobileAuthUtils.class) {
                if (mInstance == null) {
                    mInstance = new MobileAuthUtils(mContext);
                }
            }
        }
        return mInstance;
    }

    /**
     * Serializes a request bean holding the phone, the code, the MOBILE_AUTH_MSG constant and a
     * null first field into JSON; used only for the "mobileAuth" login method.
     */
    private String mobileAuthGenCredential(String phone, String code) {
        MobileAuthRequestBean mobileAuthRequestBean = new MobileAuthRequestBean(
                null,
                phone,
                code,
                MobileAuthRequestBean.MOBILE_AUTH_MSG);
        String jsonObject = JsonUtil.toJSONString(mobileAuthRequestBean);

        // Base64 encode the request JSON
        return MD5.encode2Base64(jsonObject);
    }

    public void getVerifyCode(String phoneNum, String countryArea, final String loginMethod, final FCStoreTimerManager timer) {
        // 根据手机号获取验证码
        if (phoneNum == null || TextUtils.isEmpty(phoneNum.trim())) {
            ToastUtils.toast(mContext, R.getString("bellefen_store_auth_mobile_error_phone_number_is_empty"));
            return;
        }

        // The trimmed value is what gets validated and sent, so " 13800000000 " is posted as
        // "13800000000".
        phoneNum = phoneNum.trim();

        // The area string is reduced to its unsigned code and parsed, so the validator and the
        // request get a numeric area id.
        int countryId = Integer.parseInt(AreaCodeUtils.getUnsignedCode(countryArea));
        if (!FCStoreUtils.validatePhoneNumber(countryId, phoneNum)) {
            ToastUtils.showLongToast(mContext, R.getString("bellefen_store_auth_mobile_error_invalid_phone_number"));
            return;
        }

        //send request to get verification code
        sendVerificationCode(timer, phoneNum, countryId, 3, loginMethod);
    }

    public void sendVerificationCode(final FCStoreTimerManager timer, final String phoneNum,
                                     int countryId, int type, String loginMethod) {
        String url;

        // The comparison ignores case, so "MobileAuth" also picks the mobile-auth SMS endpoint;
        // any other value, including null, uses the general endpoint.
        if ("mobileAuth".equalsIgnoreCase(loginMethod)) {
            url = AuthApi.getMobileAuthSendSMSVerifyApi();
        } else {
            url = AuthApi.getSendSMSVerifyApi();
        }

        Map<String, Object> infoMap = new HashMap<>();
        // The signature input is the phone number followed by a fixed suffix decoded from a Base64
        // literal; the server-side check must match this exact concatenation.
        String sigStr = phoneNum + MD5.decodeFromBase64("YmxhY2tEZU5B");
        infoMap.put("bundleId", mContext.getPackageName());
        infoMap.put("phone", phoneNum);
        infoMap.put("areaId", countryId);
        infoMap.put("sig", MD5.encode2Hex(sigStr));
        infoMap.put("type", type);
        // The countdown starts before the request, so it covers the round trip; the failure path
        // and every status other than "1" close it again.
        timer.startTimer();

        HttpHelper.obtain().post(url, infoMap, new IHttpCallBack() {
            @Override
            public void onFailure(HttpError e) {
                timer.closeTimer();
                // The message depends on connectivity at the time of failure: when online, the
                // send itself is reported as failed; when offline, the generic network error is
                // shown.
                if (NetworkUtils.isOnline(mContext)) {
                    ToastUtils.showShortToast(mContext,
                            R.getString("bellefen_store_auth_mobile_error_send_verification_error"));
                } else {
                    ToastUtils.showShortToast(mContext,
                            R.getString("bellefen_store_common_net_error"));
                }
            }

            @Override
            public void onSuccess(String response) {
                StoreLog.i("FC-Store sendVerificationCode response success. response=" + response);

                // A null body does nothing, which leaves the timer running and shows no message.
                if (response != null) {
                    try {
                        JSONObject objectResponse = new JSONObject(response);
                        String status = objectResponse.optString("status");
                        objectResponse.optString("message");

                        // optString converts non-string values, so a numeric 1 in the reply
                        // matches "1" as well. For example, status "2" stops the countdown so the
                        // user can retry later, while "1" leaves it running.
                        switch (status) {
                            case "1":
                                StoreLog.d("Send verify code success");
                                ToastUtils.showShortToast(mContext,
                                        R.getString("bellefen_store_auth_mobile_send_verify_success"));
                                break;
                            case "2":
                                timer.closeTimer();
                                StoreLog.d("Interval not reached");
                                ToastUtils.showShortToast(mContext,
                                        R.getString("bellefen_store_auth_mobile_error_interval_not_reached"));
                                break;
                            case "3":
                                timer.closeTimer();
                                StoreLog.d("Server response: Send failed");
                                ToastUtils.showShortToast(mContext,
                                        R.getString("bellefen_store_auth_mobile_error_send_verify_failed"));
                                break;
                            case "404":
                                timer.closeTimer();
                                StoreLog.d("Invalid phone number");
                                ToastUtils.showShortToast(mContext,
                                        R.getString("bellefen_store_auth_forgot_password_no_account"));
                                break;
                            default:
                                timer.closeTimer();
                                StoreLog.d("Send verify unknown status. status=" + status);
                                // An unexpected status is shown to the user. For example, "500"
                                // yields the unknown-error text, a newline, and then the
                                // status-code label followed by 500.
                                ToastUtils.showShortToast(mContext, R.getString("bellefen_store_common_unknown_error")
                                        + "\n" + R.getString("settings_common_error_status_code") + status);
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        timer.closeTimer();
                        ToastUtils.showShortToast(mContext,
                                R.getString("bellefen_store_auth_mobile_error_send_verification_error"));
                    }
                }
            }
        });
    }

    /**
     * Validates the phone, then the presence of a code, then the code length, stopping at the
     * first failure with a toast. No request is made here; the credential goes to the registered
     * login callback, and nothing happens if none is set.
     */
    public void startLogin(String phoneNum, String verificationCode, String loginMethod, Runnable timer) {
        String phone;
        String code;

        if (phoneNum == null || TextUtils.isEmpty(phoneNum.trim())) {
            ToastUtils.toast(mContext, R.getString("bellefen_store_auth_mobile_error_no_phone_number"));
            return;
        }

        if (verificationCode == null || TextUtils.isEmpty(verificationCode.trim())) {
            ToastUtils.toast(mContext, R.getString("bellefen_store_common_text_please_enter_code"));
            return;
        }

        phone = phoneNum.trim();
        code = verificationCode.trim();

        //验证码需为6位
        if (code.trim().length() != 6) {
            Toast.makeText(mContext, R.getString("bellefen_store_auth_mobile_error_invalid_verification_code"), Toast.LENGTH_LONG).show();
            return;
        }

        // The caller's runnable runs only after all checks pass, and before the credential is
        // built.
        timer.run();

        String dataStr;
        // Any method other than "mobileAuth", including null, uses the plain comma format.
        if (!"mobileAuth".equalsIgnoreCase(loginMethod)) {
            dataStr = genCredential(phone, code);
        } else {
            dataStr = mobileAuthGenCredential(phone, code);
        }

        Map<String, Object> loginDataMap = new HashMap<>();
        loginDataMap.put("loginMethod", loginMethod);
        loginDataMap.put("credential", dataStr);

        // The result is a JSON object with the keys loginMethod and credential, passed as a string
        // to onSuccess together with the method.
        JSONObject loginDataJsonObj = new JSONObject(loginDataMap);

        if (LoginEntryManager.getInstance().getLoginCallBack() != null) {
            LoginEntryManager.getInstance().getLoginCallBack().onSuccess(loginMethod, loginDataJsonObj.toString());
        }
    }

    /**
     * The credential is Base64 of "phone,code": for phone 13800000000 and code 123456, it encodes
     * "13800000000,123456".
     */
    private String genCredential(String phoneNum, String code) {
        // 用Base64编码phoneNum和code
        String string = phoneNum + "," + code;

        StoreLog.d("############### Mobile login credential START ###############");
        StoreLog.d("phoneNum: " + phoneNum);

        String dataStr = MD5.encode2Base64(string);

        StoreLog.d("############### Mobile login credential END ###############");

        return dataStr;
    }
}
