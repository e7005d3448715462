/*
 * Holds the forgot-password error codes and their localized messages in one shared map.
 * getInstance creates it on first use, and the constructor's init call reads every message through
 * FCResources and sets isInit. get then replaces any unmapped or empty entry with the common
 * unknown-error text.
 */
package com.bellefen.store.fcstore.auth.login.account.error;

import android.content.Context;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCResources;

import java.util.HashMap;

/**
 * 忘記密碼错误信息的类
 *
 */
public final class ForgetPwdErrorMap extends HashMap<Integer, String> {
    private static ForgetPwdErrorMap instance = null;

    private FCResources mRes;
    private boolean isInit;

    public static ForgetPwdErrorMap getInstance(Context activity) {
        if (instance == null) {
            instance = new ForgetPwdErrorMap(activity);
        }
        return instance;
    }

    private ForgetPwdErrorMap(Context activity) {
        init(activity);
    }

    void add(int code, String msg) {
        this.put(code, msg);
    }

    /**
     * A code with no entry returns the unknown-error message: for example 405, which sits between
     * the mapped 404 and 406. Keys must be boxed Integers, as a Long 400 does not equal Integer
     * 400.
     */
    public String get(Object k) {
        String msg = super.get(k);
        if (TextUtils.isEmpty(msg)) {
            msg = mRes.getString("bellefen_store_common_unknown_error");
        }
        return msg;
    }

    public void init(Context activity) {
        // Because of this guard, the Context passed to later init or getInstance calls is ignored,
        // and messages stay as they were read at the first init.
        if(isInit){
            return;
        }

        mRes = FCResources.getInstance(activity);
        // The map is cleared before the entries are added, so it ends up holding exactly these
        // eleven codes.
        this.clear();

        this.add(400, mRes.getString("bellefen_store_auth_forgot_password_err_msg_request_body_error"));
        this.add(401, mRes.getString("bellefen_store_auth_forgot_password_err_msg_invalid_sign"));
        this.add(402, mRes.getString("bellefen_store_auth_forgot_password_err_msg_invalid_params"));
        this.add(403, mRes.getString("bellefen_store_auth_forgot_password_err_msg_verification_code_error"));
        this.add(404, mRes.getString("bellefen_store_auth_forgot_password_err_msg_account_not_exist"));
        this.add(406, mRes.getString("bellefen_store_auth_forgot_password_err_msg_invalid_pwd"));
        this.add(412, mRes.getString("bellefen_store_common_app_params_error"));
        this.add(500, mRes.getString("bellefen_store_auth_forgot_password_err_msg_interl_error"));
        this.add(429, mRes.getString("bellefen_store_common_network_error"));
        this.add(-1, mRes.getString("bellefen_store_common_unknown_error"));
        this.add(903,mRes.getString("bellefen_store_common_net_error"));
        isInit = true;
    }
}
