package com.bellefen.fcsdk.sdk.common.libs.http;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * HTTP-DNS: requests and web pages reach a host at an address looked up by an HTTP-DNS service
 * (kept in HttpUtils.config) instead of the system resolver's. It stays off until such a service
 * registers a network callback to renew its addresses; this build carries none, so it is off.
 */
public class FCDnsResolver {

    private static final FCDnsResolver INSTANCE = new FCDnsResolver();

    private ConnectivityManager.NetworkCallback networkCallback;

    public static FCDnsResolver getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isHttpDnsEnable() {
        return networkCallback != null;
    }

    public synchronized void unRegisterNetwork(Context context) {
        if (networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = null;
        }
    }
}
