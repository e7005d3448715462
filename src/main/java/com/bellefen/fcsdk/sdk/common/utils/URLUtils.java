package com.bellefen.fcsdk.sdk.common.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class URLUtils {

    /**
     * Appends the parameters to the URL's query ("?" or "&" as the URL needs), URL-encoding the
     * values when encode is true. Null values are left out.
     */
    public static String buildUrl(String url, Map<String, String> params, boolean encode) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            String value = entry.getValue();
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported.
                }
            }
            sb.append(separator).append(entry.getKey()).append('=').append(value);
            separator = '&';
        }
        return sb.toString();
    }

    /**
     * The URL's query parameters, decoded; null when it has none.
     */
    public static Map<String, String> parseQueryParams(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getQuery() == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
