/*
 * Sends verification codes by SMS or email and turns the server's status into a toast. It also
 * offers static helpers that split a typed phone account into a calling-code prefix and a local
 * number, compare two text fields and encode a password string. The two send methods start the
 * caller's countdown timer before the request. Each listed failure status, each unknown status and
 * each network error closes that timer again, so the user can ask for a new code. The static
 * helpers share no state, but getSpecialNumber, getAreaWithSpecialNumber and checkIsSpecialNumber
 * rely on the same three length forms (11, 12 and 13 characters) and have to change together.
 */
package com.bellefen.store.fcstore.auth.login.account;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.FCStoreTask;
import com.bellefen.store.common.utils.FCStoreTimerManager;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.common.utils.StoreLog;

import org.json.JSONObject;

public class ForgetPasswordUtils {

    /**
     * R is the FCResources lookup, not the Android R class; every toast text is fetched through it
     * by resource name.
     */
    private final FCResources R;
    private final Context mContext;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private ForgetPasswordUtils(Context context) {
        mContext = context;
        R = FCResources.getInstance(context);
    }

    /** DCL Single Instance */
    private volatile static ForgetPasswordUtils instance;

    /**
     * Double-checked locking: the first unsynchronized test skips the lock once the instance
     * exists, and the volatile field makes the fully built object visible to other threads. The
     * Context from the first caller is the one kept, and later calls ignore their argument.
     */
    public static ForgetPasswordUtils getInstance(Context c) {
        if (instance == null) {
            synchronized (ForgetPasswordUtils.class) {
                if (instance == null) {
                    instance = new ForgetPasswordUtils(c);
                }
            }
        }
        return instance;
    }

    /**
     * Send verify code.
     */
    public void sendVerifyCode(final FCStoreTimerManager timer, String number, int areaCode) {
        StoreLog.d("sendVerifyCode## phone: " + number + ", areaCode: " + areaCode);

        // 开始倒计时
        timer.startTimer();

        // The countdown is already running when this request goes out, so each non-success branch
        // below and onError must call closeTimer. The area code is sent as a string, and the 4 is
        // passed through unchanged.
        FCStoreTask.getInstance().sendVerifyCode(
                mContext,
                number,
                String.valueOf(areaCode),
                4,
                new FCStoreTask.OnSendVerifyCode() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        // A null result does nothing: no toast is shown and the timer keeps
                        // counting.
                        if (result != null) {
                            StoreLog.d(result.toString());
                            // optString returns an empty string when status is absent, so the
                            // switch never receives null and a missing status lands in default.
                            String status = result.optString("status");
                            String message = result.optString("message");
                            StoreLog.d("status: " + status);
                            StoreLog.d("message: " + message);

                            // Statuses are compared as strings. Only "1" leaves the countdown
                            // running; every other value stops it before the toast.
                            switch (status) {
                                case "1": // 成功
                                    StoreLog.d("Send verify code success");
                                    ToastUtils.showShortToast(mContext, R.getString("bellefen_store_auth_mobile_send_verify_success"));
                                    break;

                                case "2": // 没有达到发送间隔
                                    timer.closeTimer();
                                    StoreLog.d("Interval not reached");
                                    ToastUtils.showShortToast(mContext, R.getString("settings_bind_mobile_error_send_verify_interval_not_reached"));
                                    break;

                                case "3": // 发送失败
                                    timer.closeTimer();
                                    StoreLog.d("Server response: Send failed");
                                    ToastUtils.showShortToast(mContext, R.getString("settings_bind_mobile_error_send_verify_failed"));
                                    break;

                                case "404": //手机号不存在
                                    timer.closeTimer();
                                    StoreLog.d("Invalid phone number");
                                    ToastUtils.showShortToast(mContext, R.getString("bellefen_store_auth_forgot_password_no_account"));
                                    break;

                                default: // 分支用来处理所有未列举到的情况
                                    timer.closeTimer();
                                    StoreLog.d("Send verify unknown status. status=" + status);
                                    // The toast joins the unknown-error text, a status-code label
                                    // and the raw status; an absent status leaves the label with
                                    // nothing after it.
                                    ToastUtils.showShortToast(mContext, R.getString("bellefen_store_common_unknown_error") + "\n" + R.getString("settings_common_error_status_code") + status);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(FCStoreError error) {
                        // A transport or request failure is reported only as a network error, and
                        // the timer is released so the user can retry.
                        timer.closeTimer();
                        StoreLog.d(error.toString());
                        ToastUtils.showShortToast(mContext, R.getString("bellefen_store_common_net_error"));
                    }
                });
    }

    /**
     * Send verify email.
     */
    public void sendVerifyEmail(final FCStoreTimerManager timer, String email) {
        StoreLog.d("sendVerifyEmail## email: " + email);

        // 开始倒计时
        timer.startTimer();

        // The timer was started just above, so each branch here except 200 closes it. The 0 is
        // passed through unchanged.
        FCStoreTask.getInstance().sendVerifyEmail(
                email,
                0,
                new FCStoreTask.OnSendVerifyEmail() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result != null) {
                            // optInt falls back to -1 when status is absent or not numeric, so
                            // such a reply reaches default and the toast ends in -1.
                            int status = result.optInt("status", -1);

                            // status:
                            // 200-request successfully send.
                            // 404-Invalid email. The email has not been registered.
                            // 409-email has been bound.
                            // 500-send failed.

                            switch (status) {
                                // This is the only email status that keeps the countdown running.
                                case 200: // 成功
                                    StoreLog.d("Send verify email success");
                                    ToastUtils.showShortToast(mContext, R.getString("settings_common_send_verify_msg_success"));
                                    break;

                                case 404: // 邮箱不存在
                                    StoreLog.d("Invalid email, email not exist");
                                    timer.closeTimer();
                                    ToastUtils.showShortToast(mContext, R.getString("bellefen_store_auth_forgot_password_no_account"));
                                    break;

                                case 409: // 邮箱已经绑定
                                    StoreLog.d("email has been bound.");
                                    timer.closeTimer();
                                    ToastUtils.showShortToast(mContext, R.getString("settings_bind_email_error_bind_to_another_account"));
                                    break;

                                case 500: // 邮件发送失败
                                    StoreLog.d("Send verify email failed");
                                    timer.closeTimer();
                                    ToastUtils.showShortToast(mContext, R.getString("bellefen_store_common_server_error"));
                                    break;

                                default: // 分支用来处理所有未列举到的情况
                                    StoreLog.d("Send verify email unknown code. code=" + status);
                                    timer.closeTimer();
                                    ToastUtils.showShortToast(mContext, R.getString("bellefen_store_common_unknown_error") + "\n" + R.getString("settings_common_error_status_code") + status);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(FCStoreError error) {
                        // A network failure shows the generic network-error toast and stops the
                        // countdown, the same as the SMS path.
                        ToastUtils.showShortToast(mContext, R.getString("bellefen_store_common_net_error"));
                        timer.closeTimer();
                    }
                });
    }

    /**
     * Returns the last eight characters of a number that checkIsSpecialNumber accepts, skipping
     * its prefix; the start index moves up by one for each leading '0' or '+'. For example
     * "85266123456" (11 chars) gives substring(3, 11) = "66123456", and "+85266123456" gives
     * substring(4, 12) = "66123456". Any other number gives an empty string.
     */
    public static String getSpecialNumber(String number) {
        String result = "";
        if (checkIsSpecialNumber(number)) {
            if (number.length() == 11) {
                result = number.substring(3, 11);
            } else if (number.length() == 12) {
                result = number.substring(4, 12);
            } else if (number.length() == 13) {
                result = number.substring(5, 13);
            }
        }
        return result;
    }

    /**
     * Be particularly careful here. When you change the code, make sure the variable code is correct
     */
    public static int getAreaWithSpecialNumber(String number) {
        int areaNum = 0;
        if (checkIsSpecialNumber(number)) {
            if (number.length() == 11) {
                areaNum = Integer.parseInt(number.substring(0, 3));
            } else if (number.length() == 12) {
                areaNum = Integer.parseInt(number.substring(1, 4));
            } else if (number.length() == 13) {
                areaNum = Integer.parseInt(number.substring(2, 5));
            }
        }

        return areaNum;
    }

    /**
     * Picks an FCStoreUtils.AREA_CODE_ARR entry by testing the number with FCStoreUtils checks in
     * this order: index 3, then 2, then 1. A number matching none of them falls back to index 0,
     * and a number passing several tests gets the first match.
     */
    public static int getArea(String number) {
        int areaCode;
        if (FCStoreUtils.isPhoneNumberInHK(number)) {
            areaCode = FCStoreUtils.AREA_CODE_ARR[3];
        } else if (FCStoreUtils.isPhoneNumberInMC(number)) {
            areaCode = FCStoreUtils.AREA_CODE_ARR[2];
        } else if (FCStoreUtils.isPhoneNumberInTW(number)) {
            areaCode = FCStoreUtils.AREA_CODE_ARR[1];
        } else {
            areaCode = FCStoreUtils.AREA_CODE_ARR[0];
        }
        return areaCode;
    }


    /**
     * Returns true only when 852 or 853 is followed by 66 or 68 and the length fits the form: a
     * bare prefix with 11 characters, one leading '0' or '+' with 12, or "00" or "+0" with 13. For
     * example "85368123456" is accepted, while the same digits with one more digit appended are
     * not. The number must not be null.
     */
    public static boolean checkIsSpecialNumber(String number) {
        if ((number.startsWith("85268") || number.startsWith("85266") || number.startsWith("85368") || number.startsWith("85366")) && number.length() == 11) {
            return true;
        }
        if ((number.startsWith("085268") || number.startsWith("085266") || number.startsWith("085368") || number.startsWith("085366")
                || number.startsWith("+85268") || number.startsWith("+85266") || number.startsWith("+85368") || number.startsWith("+85366")) && number.length() == 12) {
            return true;
        }
        return (number.startsWith("0085268") || number.startsWith("0085266") || number.startsWith("0085368") || number.startsWith("0085366")
                || number.startsWith("+085268") || number.startsWith("+085266") || number.startsWith("+085368") || number.startsWith("+085366")) && number.length() == 13;
    }


    /**
     * Splits a login name into {Integer calling code, String local part}. Digit-only names are
     * tried first against 086 and 86, where 86 needs at least 11 characters. They are then tried
     * against 852, 853 and 886, with zero to two leading zeros and an exact length for each form;
     * names starting with '+' use '+' or '+0' before the same codes. For example "85212345678"
     * gives {852, "12345678"} and "8612345678901" gives {86, "12345678901"}. A name matching no
     * form, including any non-numeric one, gives code 0 and comes back unchanged.
     */
    public static Object[] getAccountInfo(String accountName) {
        // 86 is the default kept by the 086, 86, +086 and +86 branches, since they never assign
        // areaNum.
        int areaNum = 86;
        String account = accountName;
        if (account.matches("\\d+")) {
            if (account.startsWith("086")) {
                account = account.substring(3);
            } else if (account.startsWith("86") && account.length() >= 11) {
                account = account.substring(2);
            } else if (account.startsWith("852") && account.length() == 11) {
                account = account.substring(3);
                areaNum = 852;
            } else if (account.startsWith("0852") && account.length() == 12) {
                account = account.substring(4);
                areaNum = 852;
            } else if (account.startsWith("00852") && account.length() == 13) {
                account = account.substring(5);
                areaNum = 852;
            } else if (account.startsWith("853") && account.length() == 11) {
                account = account.substring(3);
                areaNum = 853;
            } else if (account.startsWith("0853") && account.length() == 12) {
                account = account.substring(4);
                areaNum = 853;
            } else if (account.startsWith("00853") && account.length() == 13) {
                account = account.substring(5);
                areaNum = 853;
            } else if (account.startsWith("886") && account.length() == 13) {
                account = account.substring(3);
                areaNum = 886;
            } else if (account.startsWith("0886") && account.length() == 14) {
                account = account.substring(4);
                areaNum = 886;
            } else if (account.startsWith("00886") && account.length() == 15) {
                account = account.substring(5);
                areaNum = 886;
            } else {
                areaNum = 0;
            }
        } else if (account.matches("\\+\\d+")) {
            if (account.startsWith("+086")) {
                account = account.substring(4);
            } else if (account.startsWith("+86")) {
                account = account.substring(3);
            } else if ((account.startsWith("+852") && account.length() == 12)) {
                account = account.substring(4);
                areaNum = 852;
            } else if (account.startsWith("+0852") && account.length() == 13) {
                account = account.substring(5);
                areaNum = 852;
            } else if (account.startsWith("+853") && account.length() == 12) {
                account = account.substring(4);
                areaNum = 853;
            } else if (account.startsWith("+0853") && account.length() == 13) {
                account = account.substring(5);
                areaNum = 853;
            } else if (account.startsWith("+886") && account.length() == 14) {
                account = account.substring(4);
                areaNum = 886;
            } else if (account.startsWith("+0886") && account.length() == 15) {
                account = account.substring(5);
                areaNum = 886;
            } else {
                areaNum = 0;
            }
        } else {
            areaNum = 0;
        }
        return new Object[]{areaNum, account};
    }

    /**
     * Returns false when either field is null, empty or whitespace only; otherwise it compares the
     * trimmed texts, so " abc" and "abc " count as the same.
     */
    public static boolean isEditTextSame(EditText editText1, EditText editText2) {
        if (editText1 == null || editText2 == null) {
            return false;
        }

        if (TextUtils.isEmpty(editText1.getText()) || TextUtils.isEmpty(editText2.getText())) {
            return false;
        }

        // The isEmpty test above catches empty text, and this one catches text that is all
        // whitespace.
        if (TextUtils.isEmpty(editText1.getText().toString().trim()) || TextUtils.isEmpty(editText2.getText().toString().trim())) {
            return false;
        }

        return editText1.getText().toString().trim().equals(editText2.getText().toString().trim());
    }
    /**
     * Percent-encodes whatever MD5.encode2Base64 returns, so reserved characters such as '+', '/'
     * and '=' become %XX escapes.
     */
    public static String encodeString(String password) {
        String base64 = MD5.encode2Base64(password);
        return Uri.encode(base64);
    }
}
