/*
 * Result of consuming a purchase: the result JSON, or an error code and message.
 */
package com.bellefen.store.common.callback;

import org.json.JSONObject;

public interface OnConsume {
    void onSuccess(JSONObject result);

    void onError(int errorCode, String errorMsg);
}
