package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.http.okhttp.IResponseDelegate;

import java.util.List;
import java.util.Map;

/**
 * Client setup for plain downloads from the CDN: no access token to renew and no reply headers
 * to keep.
 */
public final class HttpClientConfig implements IResponseDelegate {
    @Override
    public String updateAccessToken() {
        return null;
    }

    @Override
    public void handleResponseHeaders(Map<String, List<String>> headers) {
    }
}
