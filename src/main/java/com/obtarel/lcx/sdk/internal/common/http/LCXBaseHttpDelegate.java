/*
 * Provides the HTTP response hooks for the SDK. One hook requests a new access token from the auth
 * service and passes back either an error or the token. The other reads a country-code header into
 * shared in-memory data and saves it locally.
 */
package com.obtarel.lcx.sdk.internal.common.http;

import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpResponse;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpResponseDelegate;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.ServiceContainer;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LCXBaseHttpDelegate implements LCXHttpResponseDelegate {
    @Override
    public void updateAccessToken(LCXHttpResponse httpResponse, UpdateAccessTokenCallback completion) {
        ServiceContainer.getInstance().getAuthService().getNewAccessToken(new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError error, String accessToken) {
                // The completion receives either an LCXCommonError with a null token, or a null
                // error with the new token.
                if (error != null) {
                    // The numeric error code is converted to LCXCommonErrorCode, and the original
                    // message is kept.
                    LCXCommonErrorCode errorCode = LCXCommonErrorCode.find(error.getErrorCode());
                    LCXCommonError commonError = new LCXCommonError(errorCode, error.getErrorMessage());
                    completion.onComplete(commonError, null);
                } else {
                    completion.onComplete(null, accessToken);
                }
            }
        });
    }

    @Override
    public void handleResponseHeaders(Map<String, List<String>> httpResponseHeaders) {
        if (httpResponseHeaders != null) {
            var countryCodeValues = httpResponseHeaders.get("LCX-Country-Code");
            if (countryCodeValues != null && !countryCodeValues.isEmpty()) {
                // Only the first header value is used, and it is lower-cased, so "US" becomes
                // "us".
                var countryCode = countryCodeValues.get(0);
                if (!TextUtils.isEmpty(countryCode)) {
                    // The in-memory value is updated on every response that has the header. The
                    // stored value is written only when none is saved yet, so the first country
                    // code seen stays persisted.
                    DataContainer.getInstance().setCountryCode(countryCode.toLowerCase(Locale.ROOT));

                    if (TextUtils.isEmpty(LocalDataStore.getInstance().getCountryCode())) {
                        LocalDataStore.getInstance().saveCountryCode(countryCode.toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
    }
}
