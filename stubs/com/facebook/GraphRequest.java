// Stand-in for the Facebook SDK's com.facebook.GraphRequest. The Graph API is not reachable
// here: every request completes on the main thread with an error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        GraphResponse response = new GraphResponse("Graph API not available: " + graphPath);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
