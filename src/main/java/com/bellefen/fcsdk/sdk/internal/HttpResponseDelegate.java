/*
 * Plugs into the HTTP client in two ways: it fetches a fresh user access token on request, and it
 * reads the server's country code from response headers. updateAccessToken posts the sign-in
 * session token and a verification token to the auth endpoint and caches the returned token in
 * SessionManager. handleResponseHeaders writes the reported country into the session on every
 * response but persists it to local storage only once.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.libs.http.FCHttpClient;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccessTokenEntity;
import com.bellefen.http.okhttp.IResponseDelegate;
import com.bellefen.http.okhttp.response.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HttpResponseDelegate implements IResponseDelegate {
    @Override
    public final String updateAccessToken() {
        // Any exception, from building the verification token to parsing the response, is logged
        // and turned into a null result, so callers receive null instead of an exception.
        try {
            String verificationToken = VerificationTokenHelper.getVerificationToken(CommonCapabilities.getInstance());
            String signInSessionToken = SessionManager.getInstance().getSignInSessionToken();
            Map<String, Object> params = new HashMap<>();
            params.put("signInSessionToken", signInSessionToken);
            params.put("verificationToken", verificationToken);
            String url = CommonCapabilities.getInstance().getFCServerDomain() + "/auth/user-access-token";
            // The shared client is initialized with a new delegate of this type before posting.
            // post returns the response body directly, so the whole exchange runs synchronously on
            // the caller's thread.
            FCHttpClient.obtain().init(new HttpResponseDelegate());
            HttpRequest request = new HttpRequest.Builder().url(url).headers(null).body(params).build();
            String response = FCHttpClient.obtain().post(request);
            AccessTokenEntity entity = JsonUtil.toObject(response, AccessTokenEntity.class);
            if (entity != null) {
                SessionManager.getInstance().accessToken = entity.getAccessToken();
                return entity.getAccessToken();
            }
            // A response that parses to no entity also yields null.
            return null;
        } catch (Exception e) {
            ErrorLogger2.logError(e, new StringBuilder("Failed to get access token: "));
            return null;
        }
    }

    @Override
    public final void handleResponseHeaders(Map map) {
        if (map != null) {
            // Only the first header value is used, lowercased with Locale.ROOT; for example "US"
            // becomes "us" whatever the device locale is.
            String header = "LCX-Country-Code";
            List list = (List) map.get(header);
            if (list != null && !list.isEmpty()) {
                String from = (String) list.get(0);
                if (!TextUtils.isEmpty(from)) {
                    SessionManager.getInstance().countryCode = from.toLowerCase(Locale.ROOT);

                    // Only the first reported country code is persisted
                    if (TextUtils.isEmpty(LocalStorage.readString("fc_agreement", "CountryCode"))) {
                        String countryCode = from.toLowerCase(Locale.ROOT);

                        LocalStorage.writeString("fc_agreement", "CountryCode", countryCode);
                    }
                }
            }
        }
    }
}
