package com.bellefen.store.common.callback;

import com.bellefen.fcsdk.sdk.common.FCCommonError;

import org.json.JSONObject;

/**
 * Friends of the signed-in user: an error, or null and the friends data.
 */
public interface OnGetFriends {
    void onGetFriends(FCCommonError error, JSONObject friends);
}
