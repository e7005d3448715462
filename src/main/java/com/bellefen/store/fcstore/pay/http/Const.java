package com.bellefen.store.fcstore.pay.http;

import android.content.Context;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;

public class Const {

    /**
     * The store's sandbox flag: the configured one, or the one chosen in the debug tool.
     */
    public static boolean isSandbox(Context context) {
        return CommonCapabilities.getInstance().isStoreSandbox();
    }
}
