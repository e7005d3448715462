/*
 * Base network callback that watches internet networks over cellular or Wi-Fi and shows a short
 * toast when a cellular or metered one becomes available. Subclasses add it with register and
 * remove it with unregister. Both go through the context's ConnectivityManager and do nothing when
 * the context is null.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.widget.Toast;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;

public abstract class NetworkCallbackBase extends ConnectivityManager.NetworkCallback {
    public final Context context;
    public final NetworkRequest request;

    public NetworkCallbackBase(Context context) {
        this.context = context;
        // All listed capabilities must match, while transport types are alternatives, so any
        // internet-capable network over cellular or Wi-Fi matches.
        request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
    }

    public final void unregister() {
        if (context != null) {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Call this only after register, because ConnectivityManager throws
            // IllegalArgumentException for a callback that is not registered.
            manager.unregisterNetworkCallback(this);
        }
    }

    public final void register() {
        if (context != null) {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.registerNetworkCallback(request, this);
        }
    }

    @Override
    public void onAvailable(Network network) {
        FCLog.d("onAvailable");
        if (context == null || network == null) {
            return;
        }
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Capabilities can be null for a network that has already gone away, and in that case no
        // warning is shown.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        if (capabilities != null) {
            FCLog.d("NetworkCapabilities: " + capabilities);
            // Warn when the network is cellular or metered.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                Toast.makeText(context, FCResources.getInstance(context).getString("fcsdk_update_download_warning_using_metered_network"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
