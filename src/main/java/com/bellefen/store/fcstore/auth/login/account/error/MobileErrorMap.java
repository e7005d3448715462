/*
 * Maps phone-verification error codes to messages read once through FCResources. getInstance keeps
 * one shared map, and init fills it only while isInit is false. get substitutes the common
 * unknown-error text for any code with no non-empty entry.
 */
package com.bellefen.store.fcstore.auth.login.account.error;

import android.content.Context;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCResources;

import java.util.HashMap;

/**
 * 手机验证有关的错误码
 *
 */
public final class MobileErrorMap extends HashMap<Integer, String> {
    private static MobileErrorMap instance = null;

    private FCResources mRes;
    private boolean isInit;

    public static MobileErrorMap getInstance(Context activity) {
        if (instance == null) {
            instance = new MobileErrorMap(activity);
        }
        return instance;
    }

    private MobileErrorMap(Context activity) {
        init(activity);
    }

    MobileErrorMap add(int code, String msg) {
        this.put(code, msg);
        return this;
    }

    public String get(Object k) {
        String msg = super.get(k);
        if (TextUtils.isEmpty(msg)) {
            msg = mRes.getString("bellefen_store_common_unknown_error");
        }
        return msg;
    }

    public void init(Context activity) {
        if(isInit){
            return;
        }
        mRes = FCResources.getInstance(activity);
        this.clear();
        // Only six codes are mapped: 403, 404, 500, 429, -1 and 903. 403 has its own mobile text
        // while the others reuse common messages, and add returns this so the calls chain.
        this.add(403, mRes.getString("bellefen_store_auth_mobile_err_msg_credential_failed_403"))
                .add(404, mRes.getString("bellefen_store_common_app_params_error"))
                .add(500, mRes.getString("bellefen_store_common_server_error"))
                .add(429, mRes.getString("bellefen_store_common_network_error"))
                .add(-1, mRes.getString("bellefen_store_common_unknown_error"))
                .add(903,mRes.getString("bellefen_store_common_net_error"));
        isInit = true;
    }

}
