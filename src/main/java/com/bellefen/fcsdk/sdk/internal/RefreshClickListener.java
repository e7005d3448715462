/*
 * Refresh button of the web browser activity: reloads the current page through the activity's
 * reloadPage.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

import com.bellefen.fcsdk.sdk.internal.common.ui.browser.FCSDKWebBrowserActivity;

public final class RefreshClickListener implements View.OnClickListener {
    public final FCSDKWebBrowserActivity activity;

    public RefreshClickListener(FCSDKWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.reloadPage();
    }
}
