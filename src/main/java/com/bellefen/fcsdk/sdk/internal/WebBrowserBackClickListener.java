/*
 * Makes a back click inside the in-app browser step the WebView back one page. When there is no
 * history left, the click does nothing and the activity stays open.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

import com.bellefen.fcsdk.sdk.internal.common.ui.browser.FCSDKWebBrowserActivity;

public final class WebBrowserBackClickListener implements View.OnClickListener {
    public final FCSDKWebBrowserActivity activity;

    public WebBrowserBackClickListener(FCSDKWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        }
    }
}
