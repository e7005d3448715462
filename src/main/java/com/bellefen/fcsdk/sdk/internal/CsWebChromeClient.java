/*
 * Works on the CustomerServiceActivity it is given: it reads the pageLoadFailed flag that
 * CsWebViewClient keeps and stores the file chooser callback there for
 * FileChooserPermissionListener to complete.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bellefen.fcsdk.sdk.common.permission.MediaPermissionType;
import com.bellefen.fcsdk.sdk.common.permission.PermissionUtils;
import com.bellefen.fcsdk.sdk.internal.core.extras.customerservice.CustomerServiceActivity;

/**
 * Reports a load that completed with an error, opens the file chooser for the page once the
 * image permission is settled, and keeps new windows in the same WebView.
 */
public final class CsWebChromeClient extends WebChromeClient {
    public final CustomerServiceActivity activity;

    public CsWebChromeClient(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        // Progress 100 with the flag still set reports the error with code -3; CsWebViewClient
        // clears the flag when the next page starts.
        if (progress == 100 && activity.pageLoadFailed) {
            CustomerServiceActivity.onReceivedError(activity, view, -3, "Error occurred when page loading completed.", "");
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Kept on the activity because the chosen files can only be delivered after the permission
        // answer arrives.
        activity.filePathCallback = filePathCallback;
        PermissionUtils.registerReadMediaPermission(activity, MediaPermissionType.IMAGES,
                new FileChooserPermissionListener(activity));
        // Returning true tells the WebView that filePathCallback will be answered later.
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        // The new window is given this same WebView, so a link that targets a new window loads in
        // place.
        transport.setWebView(view);
        resultMsg.sendToTarget();
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }
}
