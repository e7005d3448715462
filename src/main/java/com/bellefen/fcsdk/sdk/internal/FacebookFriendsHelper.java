/*
 * Asks the store for the Facebook user and friend list, then turns its JSON result into a
 * FacebookUser and a list for the caller's callback. Store errors are mapped to SDK error codes by
 * their numeric code. An exception thrown while starting the request becomes a SYSTEM_ERROR. Error
 * paths always pass null for both the user and the list.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.FacebookUser;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreInterface;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the Facebook user and friend list through store, which must be set before
 * fetchFriendsList is called.
 */
public final class FacebookFriendsHelper {
    /**
     * Must be assigned before fetching; if it is null, the resulting exception is caught and
     * reported as SYSTEM_ERROR.
     */
    public StoreInterface store;

    /**
     * resultRequired is passed through to the store unchanged. Store replies come back through
     * handleFriendsResponse.
     */
    public void fetchFriendsList(Activity activity, boolean resultRequired, FCSDK.OnGetFriendCallback callback) {
        try {
            store.getFriendsList(activity, resultRequired, (error, result) -> handleFriendsResponse(callback, error, result));
        } catch (Exception e) {
            // Only exceptions thrown while starting the request are caught here, not ones from the
            // later reply.
            InternalSDKError sdkError = new InternalSDKError(FCSDKErrorCode.SYSTEM_ERROR, e.getMessage());
            FCLog.e("Failed to get friend list: " + sdkError);
            callback.onComplete(sdkError, null, null);
        }
    }

    public void handleFriendsResponse(FCSDK.OnGetFriendCallback callback, FCCommonError error, JSONObject result) {
        if (error != null) {
            // The store's numeric code is looked up among the SDK's own error codes, and the
            // message and inner error are carried over.
            FCSDKErrorCode errorCode = FCSDKErrorCode.find(error.errorCode.getErrorCode());
            InternalSDKError sdkError = new InternalSDKError(errorCode, error.errorMessage, error.internalError);
            callback.onComplete(sdkError, null, null);
            return;
        }

        // With no error, result must be non-null. A missing "user" or "friends" key gives null for
        // that part only and is not treated as an error.
        JSONObject facebookUserObject = result.optJSONObject("user");
        JSONArray facebookUserJsonArray = result.optJSONArray("friends");

        FacebookUser facebookUser = facebookUserObject != null ? JsonUtil.toObject(facebookUserObject.toString(), FacebookUser.class) : null;
        // The list stays raw-typed, and its element type comes from FacebookFriendTypeToken.
        List friendList = facebookUserJsonArray != null ?
                JsonUtil.toList(facebookUserJsonArray.toString(), new FacebookFriendTypeToken()) : null;

        FCLog.d("Request facebook friend success, facebook user: " + facebookUserObject);
        FCLog.d("Request facebook friend success, friend list: " + facebookUserJsonArray);
        callback.onComplete(null, facebookUser, friendList);
    }

}
