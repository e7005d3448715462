/*
 * When an id token request finishes, writes the token and uuid into the given parameter map and
 * opens the web page with it. On failure both entries are set to empty strings and the error is
 * logged, so the page opens either way. The map is the caller's own reference, so the caller sees
 * the added entries.
 */
package com.bellefen.fcsdk.sdk;

import android.content.Context;

import com.bellefen.fcsdk.sdk.common.FCLog;

import java.util.HashMap;

public final class TokenRefreshCallback implements FCSDK.GetIdTokenCallback {

    public final HashMap tokenParams;
    public final String uuid;
    public final Context context;
    public final String webPageUrl;
    public final FCSDK.FCGameUserInfo gameUserInfo;

    public TokenRefreshCallback(HashMap map, String uuid, Context context, String webPageUrl, FCSDK.FCGameUserInfo gameUserInfo) {
        this.tokenParams = map;
        this.uuid = uuid;
        this.context = context;
        this.webPageUrl = webPageUrl;
        this.gameUserInfo = gameUserInfo;
    }

    @Override
    public final void onComplete(FCSDKError error, String userIdToken) {
        if (error == null) {
            // A success with a null token stores null under "token", since HashMap accepts null
            // values.
            tokenParams.put("token", userIdToken);
            tokenParams.put("uuid", uuid);
            FCLog.i("Token refresh success. UUID: " + uuid);
        } else {
            tokenParams.put("token", "");
            tokenParams.put("uuid", "");
            FCLog.e("Token refresh failed: " + error.getErrorMessage());
        }

        FCSDK.launchWebPage(context, webPageUrl, tokenParams, this.gameUserInfo);
    }
}
