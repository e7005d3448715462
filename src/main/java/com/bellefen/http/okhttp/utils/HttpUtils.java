package com.bellefen.http.okhttp.utils;

import com.bellefen.http.okhttp.domain.HttpDnsConfig;

public class HttpUtils {

    /**
     * The HTTP-DNS settings that the client's resolver reads and the web dialogs update.
     */
    public static final HttpDnsConfig config = new HttpDnsConfig();
}
