/*
 * Holds the Facebook permission lists and the auth type used at login, fetches the logged-in
 * user's profile from the Graph API, and turns a FacebookUser into the credential maps sent for
 * login and bind. requestUserInfo() relies on AccessToken's current token, so that token must be
 * set before the call, as the login helper does.
 */
package com.bellefen.store.fcstore.auth.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {


    /**
     * Facebook请求权限列表
     */
    public static final List<String> PERMISSION_LIST = Arrays.asList(
            "public_profile",
            "email",
            "user_friends");

    public static final List<String> PERMISSION_LIST_SMALL = Arrays.asList(
            "public_profile",
            "email");


    private static final String ME_ENDPOINT = "/me";

    /**
     * Passed to LoginManager.setAuthType() by the login helper.
     */
    public static final String AUTH_TYPE = "rerequest";

    public static void requestUserInfo(final IGetUserResponse getUserResponse) {
        Bundle profileRequestBundle = new Bundle();
        // Fields requested from /me; jsonToUser() reads name and id as required and email as
        // optional.
        profileRequestBundle.putString("fields", "picture,name,id,email");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                ME_ENDPOINT,
                profileRequestBundle,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        FacebookUser fbUser = null;
                        try {
                            JSONObject jsonObject = response.getJSONObject();
                            // Each reply ends in one onCompleted(): null when there is no JSON
                            // body, when a JSONException occurs, or when jsonToUser() finds no
                            // token; otherwise the built user.
                            if (jsonObject != null) {
                                fbUser = FacebookUtils.jsonToUser(jsonObject);
                            } else {
                                getUserResponse.onCompleted(null);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getUserResponse.onCompleted(fbUser);
                    }
                }
        ).executeAsync();
    }

    private static FacebookUser jsonToUser(JSONObject jsonObject) throws JSONException {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Checked again here because the current token may have been cleared between sending the
        // request and getting its reply.
        if(accessToken == null){
            return null;
        }
        FacebookUser user = new FacebookUser();
        String name = jsonObject.getString("name");
        String id = jsonObject.getString("id");
        if (jsonObject.has("email")) {
            String email = jsonObject.getString("email");
            user.email = email;
        }
        user.id = id;
        user.name = name;
        user.accessToken = accessToken.getToken();
        // Stores expiry as epoch milliseconds in decimal text; an expiry Date whose getTime() is
        // 1500 gives "1500".
        user.accessExpire = String.valueOf(accessToken.getExpires().getTime());
        return user;
    }

    /**
     * Keys use the f_ prefix, and email is left out even when present.
     */
    public static JSONObject buildLoginCredential(FacebookUser facebookUser) {
        final Map<String, Object> userMap = new HashMap<>();
        userMap.put("f_id", facebookUser.id);
        userMap.put("f_name", facebookUser.name);
        userMap.put("f_access_token", facebookUser.accessToken);
        userMap.put("f_access_expire", facebookUser.accessExpire);
        return new JSONObject(userMap);
    }

    /**
     * Holds the same four values as buildLoginCredential() under facebook-prefixed keys, returned
     * as a plain map rather than JSON.
     */
    public static Map<String, Object> buildBindCredential(FacebookUser facebookUser) {
        final Map<String, Object> userMap = new HashMap<>();
        userMap.put("facebookId", facebookUser.id);
        userMap.put("facebookName", facebookUser.name);
        userMap.put("facebookAccessToken", facebookUser.accessToken);
        userMap.put("facebookAccessExpire", facebookUser.accessExpire);
        return userMap;
    }

    public interface IGetUserResponse {
        void onCompleted(FacebookUser user);
    }
}
