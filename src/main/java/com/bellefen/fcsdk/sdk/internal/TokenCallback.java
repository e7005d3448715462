package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * After the real-name page reported an expired token: a new token reloads the page with it; a
 * failure only ends the wait.
 */
public final class TokenCallback {
    public final RealNameWebViewClient client;

    public TokenCallback(RealNameWebViewClient client) {
        this.client = client;
    }

    public void onComplete(FCSDKError error, String token) {
        RealNameAuthDialog2 dialog = client.dialog;
        dialog.authenticating = false;
        if (error != null) {
            FCLog.e("Refreshing the real-name page token failed: " + error);
            return;
        }
        // The page address is built again, so it carries the new access token.
        dialog.url2 = GovernmentPolicyManager.appendQueryParams(GovernmentPolicyManager.instance.popupUrl);
        if (dialog.webView != null) {
            dialog.webView.loadUrl(dialog.url2);
        }
    }
}
