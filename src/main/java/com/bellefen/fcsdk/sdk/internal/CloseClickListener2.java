/*
 * Close button of the web browser activity: tells the loaded H5 page that it is closing, through
 * its callH5API JavaScript function, and then finishes the activity.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.internal.common.ui.browser.FCSDKWebBrowserActivity;

public final class CloseClickListener2 implements View.OnClickListener {

    public final FCSDKWebBrowserActivity activity;

    public CloseClickListener2(FCSDKWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With no web view there is no page to notify, so the activity just finishes.
        if (null != activity.webView) {
            FCLog.d("callH5API load: javascript:callH5API('closeH5View','null');");
            activity.webView.loadUrl("javascript:callH5API('closeH5View','null');");
        }
        activity.finish();
    }
}
