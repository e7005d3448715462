/*
 * Registers itself with the system connectivity service to hear about networks that have internet
 * access over cellular or Wi-Fi. When such a network becomes available, it shows a short toast
 * warning if that network is cellular or metered. disable() unregisters the same callback object
 * that enable() registered, and both do nothing when the context is null.
 */
package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.widget.Toast;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;

/**
 * Network state change listener.
 */
public class NetworkStateListener extends ConnectivityManager.NetworkCallback {

    private final Context context;
    private final NetworkRequest networkRequest;

    public NetworkStateListener(Context context) {
        this.context = context;
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // The request requires internet capability and adds two transport types, so a network on
        // either cellular or Wi-Fi satisfies it.
        networkRequest = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
    }

    public void enable() {
        if (this.context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerNetworkCallback(networkRequest, this);
        }
    }

    public void disable() {
        if (this.context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(this);
        }
    }

    @Override
    public void onAvailable(Network network) {
        LCXLog.d("onAvailable");
        // A null context or network ends the callback without showing a warning.
        if (this.context == null || network == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        // Without capabilities there is nothing to check, so no warning is shown.
        if (networkCapabilities == null) {
            return;
        }
        LCXLog.d("NetworkCapabilities: " + networkCapabilities);
        // Any cellular network triggers the warning, and so does a Wi-Fi network that lacks the
        // not-metered capability.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
            Toast.makeText(this.context,
                    LCXResources.getInstance(context)
                            .getString("lcx_update_download_warning_using_metered_network"),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
