/*
 * Supports the forgot-password flow: one process-wide instance asks DenaStoreTask to send an email
 * or SMS verification, drives a caller-supplied DenaStoreTimerManager and shows a toast for each
 * reply. Static helpers compare two input fields, encode a password and split a typed phone number
 * into area code and local number. Both send methods start the timer before the request and close
 * it for every non-success status and in onError, so after a status reply it keeps running only
 * when the send was accepted. The phone helpers share rules: checkIsSpecialNumber fixes which
 * prefix and length pairs are accepted, and getAreaWithSpecialNumber and getSpecialNumber cut the
 * string by that length.
 */
package com.obtarel.store.dstore.auth.login.account;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.DenaStoreTask;
import com.obtarel.store.common.utils.DenaStoreTimerManager;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.common.utils.StoreLog;

import org.json.JSONObject;

/**
 * 用户账号相关的帮助类Model
 */
public class ForgetPasswordUtils {
    /**
     * Declared volatile so that the double-checked test in getInstance sees a fully constructed
     * object from any thread.
     */
    private static volatile ForgetPasswordUtils instance = null;
    private final Context mContext;
    private final LCXResources R;

    private ForgetPasswordUtils(Context context) {
        mContext = context;
        R = LCXResources.getInstance(context);
    }

    /**
     * Returns one instance per process. The Context from the first call is kept in mContext and
     * used for all later toasts; contexts passed afterwards are ignored.
     */
    public static ForgetPasswordUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (ForgetPasswordUtils.class) {
                if (instance == null) {
                    instance = new ForgetPasswordUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * The timer is started before the request is queued. In the callback it stays running only for
     * status 200 and is closed for every other status and in onError, while a null response object
     * changes nothing.
     */
    public void sendVerifyEmail(final DenaStoreTimerManager timer, String email) {
        StoreLog.d("sendVerifyEmail## email: " + email);
        timer.startTimer();
        DenaStoreTask.getInstance().sendVerifyEmail(
                email,
                0,
                new DenaStoreTask.OnSendVerifyEmail() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            // A missing or non-numeric status becomes -1, which falls to the
                            // default branch, so the toast ends with status code -1.
                            int status = jsonObject.optInt("status", -1);
                            String message = jsonObject.optString("message");
                            switch (status) {
                                case 200: // OK
                                    StoreLog.d("Send verify email success");
                                    ToastUtils.showShortToast(mContext, R.getString("settings_common_send_verify_msg_success"));
                                    break;

                                case 404: // No account associated with email
                                    StoreLog.d("Invalid email, email not exist");
                                    timer.closeTimer();
                                    ToastUtils.showShortToast(mContext, R.getString("dena_store_tw_auth_forgot_password_no_account"));
                                    break;

                                case 409: // Conflict
                                    StoreLog.d("email has been bound.");
                                    timer.closeTimer();
                                    ToastUtils.showShortToast(mContext, R.getString("settings_bind_email_error_bind_to_another_account"));
                                    break;

                                case 500: // Internal server error
                                    StoreLog.d("Send verify email failed");
                                    timer.closeTimer();
                                    ToastUtils.showShortToast(mContext, R.getString("settings_common_error_server_error"));
                                    break;

                                default: // Unknown
                                    StoreLog.d("Send verify email unknown code. code=" + status);
                                    timer.closeTimer();
                                    ToastUtils.showShortToast(mContext, R.getString("dena_store_base_mobile_err_msg_unknown_error")
                                            + "\n" + R.getString("settings_common_error_status_code") + status);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(DStoreError dError) {
                        ToastUtils.showShortToast(mContext, R.getString("dena_store_base_common_error_without_net"));
                        timer.closeTimer();
                    }
                }
        );
    }

    /**
     * Follows the same timer contract as sendVerifyEmail, but the area code is sent as a decimal
     * string. The response status is read as a string, so "1" means accepted and "404" is matched
     * as text.
     */
    public void sendVerifyCode(final DenaStoreTimerManager timer, String phone, int areaCode) {
        StoreLog.d("sendVerifyCode## phone: " + phone + ", areaCode: " + areaCode);
        timer.startTimer();
        DenaStoreTask.getInstance().sendVerifyCode(
                mContext, phone, String.valueOf(areaCode),
                4,
                new DenaStoreTask.OnSendVerifyCode() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            StoreLog.d(jsonObject.toString());
                            // optString yields an empty string when status is absent. That empty
                            // value reaches the default branch and is appended after the
                            // status-code label.
                            String status = jsonObject.optString("status");
                            String message = jsonObject.optString("message");
                            StoreLog.d("status: " + status);
                            StoreLog.d("message: " + message);
                            switch (status) {
                                case "1": // Send success
                                    StoreLog.d("Send verify code success");
                                    ToastUtils.showShortToast(mContext, R.getString("dena_store_tw_auth_mobile_send_verify_success"));
                                    break;
                                case "2": // Interval not reached
                                    timer.closeTimer();
                                    StoreLog.d("Interval not reached");
                                    ToastUtils.showShortToast(mContext, R.getString("settings_bind_mobile_error_send_verify_interval_not_reached"));
                                    break;
                                case "3": // Send failed
                                    timer.closeTimer();
                                    StoreLog.d("Server response: Send failed");
                                    ToastUtils.showShortToast(mContext, R.getString("settings_bind_mobile_error_send_verify_failed"));
                                    break;
                                case "404": // No account associated with the phone number
                                    timer.closeTimer();
                                    StoreLog.d("Invalid phone number");
                                    ToastUtils.showShortToast(mContext, R.getString("dena_store_tw_auth_forgot_password_no_account"));
                                    break;
                                default: // Unknown
                                    timer.closeTimer();
                                    StoreLog.d("Send verify unknown status. status=" + status);
                                    ToastUtils.showShortToast(mContext, R.getString("dena_store_base_mobile_err_msg_unknown_error")
                                            + "\n" + R.getString("settings_common_error_status_code") + status);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(DStoreError dError) {
                        timer.closeTimer();
                        // dError.toString() is logged before the toast, so this callback expects a
                        // non-null error object.
                        StoreLog.d(dError.toString());
                        ToastUtils.showShortToast(mContext, R.getString("dena_store_base_common_error_without_net"));
                    }
                }
        );
    }

    /**
     * 判断两个EditText的内容是否一致
     */
    public static boolean isEditTextSame(EditText et1, EditText et2) {
        // Both fields must exist and hold text that is not blank after trimming; the trimmed
        // values are then compared exactly. So "abc " and "abc" match while "Abc" and "abc" do
        // not, and two blank fields return false.
        if (et1 != null && et2 != null) {
            if (!TextUtils.isEmpty(et1.getText()) && !TextUtils.isEmpty(et2.getText())) {
                if (!TextUtils.isEmpty(et1.getText().toString().trim()) && !TextUtils.isEmpty(et2.getText().toString().trim())) {
                    return et1.getText().toString().trim().equals(et2.getText().toString().trim());
                }
            }
        }
        return false;
    }

    /**
     * 用兩次編碼處理用戶的密碼
     */
    public static String encodeString(String pwd) {
        // The MD5.encode2Base64 result goes through Uri.encode, which percent-escapes characters
        // outside the URI unreserved set, such as '+', '/' and '=', so the value needs no further
        // escaping in a URL or form body.
        String password = MD5.encode2Base64(pwd);
        String encoderPassword = Uri.encode(password);
        return encoderPassword;
    }

    /**
     * Accepts only the listed prefixes with an exact total length: 11 characters for a bare
     * five-character prefix, 12 when one leading '0' or '+' is added, and 13 when two are added,
     * each leaving eight characters after the three-digit code. A wrong length in a matching
     * branch returns false without trying later branches, so a 13-character string starting
     * "085268" is rejected. phoneNumber must be non-null.
     */
    public static boolean checkIsSpecialNumber(String phoneNumber) {
        boolean isSpecial = false;
        if (phoneNumber.startsWith("85268") || phoneNumber.startsWith("85266")
                || phoneNumber.startsWith("85368") || phoneNumber.startsWith("85366")) {
            if (phoneNumber.length() == 11) {
                isSpecial = true;
            }
        } else if (phoneNumber.startsWith("085268") || phoneNumber.startsWith("085266")
                || phoneNumber.startsWith("085368") || phoneNumber.startsWith("085366")
                || phoneNumber.startsWith("+85268") || phoneNumber.startsWith("+85266")
                || phoneNumber.startsWith("+85368") || phoneNumber.startsWith("+85366")) {
            if (phoneNumber.length() == 12) {
                isSpecial = true;
            }
        } else if (phoneNumber.startsWith("0085268") || phoneNumber.startsWith("0085266")
                || phoneNumber.startsWith("0085368") || phoneNumber.startsWith("0085366")
                || phoneNumber.startsWith("+085268") || phoneNumber.startsWith("+085266")
                || phoneNumber.startsWith("+085368") || phoneNumber.startsWith("+085366")) {
            if (phoneNumber.length() == 13) {
                isSpecial = true;
            }
        }
        return isSpecial;
    }

    /**
     * Relies on checkIsSpecialNumber having fixed the length, so the length alone tells how many
     * leading '0' or '+' characters to skip: 11 reads characters 0-2, 12 reads 1-3 and 13 reads
     * 2-4. An accepted 12-character number starting "+85266" yields 852; anything not accepted
     * returns 0.
     */
    public static int getAreaWithSpecialNumber(String phoneNumber) {
        if (checkIsSpecialNumber(phoneNumber)) {
            if (phoneNumber.length() == 11) {
                return Integer.parseInt(phoneNumber.substring(0, 3));
            } else if (phoneNumber.length() == 12) {
                return Integer.parseInt(phoneNumber.substring(1, 4));
            } else if (phoneNumber.length() == 13) {
                return Integer.parseInt(phoneNumber.substring(2, 5));
            }
        }
        return 0;
    }

    /**
     * Uses the same length-to-offset rule to return the last eight characters, the part after the
     * three-digit code. A number that is not accepted returns an empty string.
     */
    public static String getSpecialNumber(String phoneNumber) {
        if (checkIsSpecialNumber(phoneNumber)) {
            if (phoneNumber.length() == 11) {
                return phoneNumber.substring(3, 11);
            } else if (phoneNumber.length() == 12) {
                return phoneNumber.substring(4, 12);
            } else if (phoneNumber.length() == 13) {
                return phoneNumber.substring(5, 13);
            }
        }
        return "";
    }

    /**
     * 返回两个值，分别是区号和电话号码
     *
     * @return [Int-AreaCode, String-PhoneNumber]
     */
    public static Object[] getAccountInfo(String phoneNumber) {
        // Starts from {0, input}, so anything matching no branch below, including strings with
        // spaces or dashes, comes back with area code 0 and the input unchanged. Slot 0 holds a
        // boxed Integer and slot 1 a String.
        Object[] result = new Object[]{0, ""};

        int areaCode = 0;
        String localPhone = phoneNumber;
        // For all-digit input, branches are tried in order and the first match wins. "086" is
        // tested before "86" so the leading zero is stripped with the code, and neither of those
        // checks an exact length ("86" needs at least 11 digits). The 852, 853 and 886 branches
        // need an exact length that leaves 8 or 10 local digits; for example, a 13-digit string
        // starting "00852" returns 852 and its last eight digits.
        if (phoneNumber.matches("\\d+")) {
            // 是一个全数字的字符串
            if (phoneNumber.startsWith("086")) { // China phone number
                areaCode = 86;
                localPhone = phoneNumber.substring(3);
            } else if (phoneNumber.startsWith("86") && phoneNumber.length() >= 11) {
                areaCode = 86;
                localPhone = phoneNumber.substring(2);
            } else if (phoneNumber.startsWith("852") && phoneNumber.length() == 11) { // 852plus8digit
                areaCode = 852;
                localPhone = phoneNumber.substring(3);
            } else if (phoneNumber.startsWith("0852") && phoneNumber.length() == 12) { // 0852plus8digit
                areaCode = 852;
                localPhone = phoneNumber.substring(4);
            } else if (phoneNumber.startsWith("00852") && phoneNumber.length() == 13) { // 00852plus8digit
                areaCode = 852;
                localPhone = phoneNumber.substring(5);
            } else if (phoneNumber.startsWith("853") && phoneNumber.length() == 11) { // 853plus8digit
                areaCode = 853;
                localPhone = phoneNumber.substring(3);
            } else if (phoneNumber.startsWith("0853") && phoneNumber.length() == 12) { // 0853plus8digit
                areaCode = 853;
                localPhone = phoneNumber.substring(4);
            } else if (phoneNumber.startsWith("00853") && phoneNumber.length() == 13) { // 00853plus8digit
                areaCode = 853;
                localPhone = phoneNumber.substring(5);
            } else if (phoneNumber.startsWith("886") && phoneNumber.length() == 13) { // 886plus10digit
                areaCode = 886;
                localPhone = phoneNumber.substring(3);
            } else if (phoneNumber.startsWith("0886") && phoneNumber.length() == 14) { // 0886plus10digit
                areaCode = 886;
                localPhone = phoneNumber.substring(4);
            } else if (phoneNumber.startsWith("00886") && phoneNumber.length() == 15) { // 00886plus10digit
                areaCode = 886;
                localPhone = phoneNumber.substring(5);
            }
        } else if (phoneNumber.matches("\\+\\d+")) {
            if (phoneNumber.startsWith("+086")) { // China phone number
                areaCode = 86;
                localPhone = phoneNumber.substring(4);
            } else if (phoneNumber.startsWith("+86")) {
                areaCode = 86;
                localPhone = phoneNumber.substring(3);
            } else if (phoneNumber.startsWith("+852") && phoneNumber.length() == 12) {
                areaCode = 852;
                localPhone = phoneNumber.substring(4);
            } else if (phoneNumber.startsWith("+0852") && phoneNumber.length() == 13) {
                areaCode = 852;
                localPhone = phoneNumber.substring(5);
            } else if (phoneNumber.startsWith("+853") && phoneNumber.length() == 12) {
                areaCode = 853;
                localPhone = phoneNumber.substring(4);
            } else if (phoneNumber.startsWith("+0853") && phoneNumber.length() == 13) {
                areaCode = 853;
                localPhone = phoneNumber.substring(5);
            } else if (phoneNumber.startsWith("+886") && phoneNumber.length() == 14) {
                areaCode = 886;
                localPhone = phoneNumber.substring(4);
            } else if (phoneNumber.startsWith("+0886") && phoneNumber.length() == 15) {
                areaCode = 886;
                localPhone = phoneNumber.substring(5);
            }
        }

        result[0] = areaCode;
        result[1] = localPhone;
        return result;
    }

    // 根据电话获取国家码
    public static int getArea(String phoneNumber) {
        // Checks Hong Kong, then Macau, then Taiwan through DenaStoreUtils and takes the first
        // match. A number matching none keeps the entry at index 0 of AREA_CODE_ARR, and the
        // indices used here (3, 2, 1) must line up with that array's order.
        int areaId = DenaStoreUtils.AREA_CODE_ARR[0];
        if (DenaStoreUtils.isPhoneNumberInHK(phoneNumber)) {
            // 香港
            areaId = DenaStoreUtils.AREA_CODE_ARR[3];
        } else if (DenaStoreUtils.isPhoneNumberInMC(phoneNumber)) {
            // 澳门
            areaId = DenaStoreUtils.AREA_CODE_ARR[2];
        } else if (DenaStoreUtils.isPhoneNumberInTW(phoneNumber)) {
            // 台湾
            areaId = DenaStoreUtils.AREA_CODE_ARR[1];
        }
        return areaId;
    }
}
