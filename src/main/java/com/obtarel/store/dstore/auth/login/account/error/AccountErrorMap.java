package com.obtarel.store.dstore.auth.login.account.error;

import android.content.Context;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.LCXResources;

import java.util.HashMap;

/**
 * 账户类错误信息的类
 *
 */
public final class AccountErrorMap extends HashMap<Integer, String> {
    private static AccountErrorMap instance = null;

    private LCXResources mRes;
    private boolean isInit;

    public static AccountErrorMap getInstance(Context activity) {
        if (instance == null) {
            instance = new AccountErrorMap(activity);
        }
        return instance;
    }

    private AccountErrorMap(Context activity) {
        init(activity);
    }

    AccountErrorMap add(int code, String msg) {
        this.put(code, msg);
        return this;
    }

    public String get(Object k) {
        String msg = super.get(k);
        if (TextUtils.isEmpty(msg)) {
            msg = mRes.getString("dena_store_base_mobile_err_msg_unknown_error");
        }
        return msg;
    }

    public void init(Context activity) {
        if(isInit){
            return;
        }

        mRes = LCXResources.getInstance(activity);
        this.clear();
        this.add(403, mRes.getString("dena_store_tw_auth_account_err_msg_credential_failed_403"))
                .add(404, mRes.getString("dena_store_base_mobile_err_msg_params_error_404"))
                .add(500, mRes.getString("dena_store_base_mobile_err_msg_server_error_500"))
                .add(429, mRes.getString("dena_store_base_mobile_err_msg_network_error"))
                .add(-1, mRes.getString("dena_store_base_mobile_err_msg_unknown_error"))
                .add(903,mRes.getString("dena_store_base_common_error_without_net"));
        isInit = true;
    }
}
