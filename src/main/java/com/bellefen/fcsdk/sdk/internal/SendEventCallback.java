/*
 * Logs the outcome of sending an event at debug level, either as "success" or as the error
 * serialised to JSON.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;

public final class SendEventCallback implements FunctionalCallback<FCSDKError> {
    @Override
    public void onComplete(FCSDKError err) {
        String detail = "success";
        if (null != err) {
            // The whole error object is serialised, not just its message.
            detail = JsonUtil.toJSONString(err);
        }
        FCLog.d("Send event: " + detail);
    }
}
