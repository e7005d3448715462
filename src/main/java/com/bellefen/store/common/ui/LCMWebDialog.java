/*
 * Builds a full-screen dialog in code: a WebView with JavaScript on and this dialog exposed to the
 * page as JS_NAME, plus a close button in the top end corner. The URL is loaded at the end of
 * onCreate, and main-frame load errors go to the subclass's logWebViewError. The host must forward
 * onResume, onPause and orientation changes, as the dialog gets no such calls on its own.
 */
package com.bellefen.store.common.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;

/**
 * Full-screen page in a WebView with a close button. The page reaches the app through
 * callNativeAPI on the JavaScript object JS_NAME.
 */
public abstract class LCMWebDialog extends Dialog {
    public static final String JS_NAME = "FCStore";
    private final String mUrl;
    /**
     * Null until onCreate runs, which is why refresh, onResume and onPause check it first.
     */
    private WebView mWebView;

    public LCMWebDialog(Context context, String url) {
        super(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
        mUrl = url;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FCResources res = FCResources.getInstance(getContext());
        FrameLayout root = new FrameLayout(getContext());
        root.setBackground(res.getDrawable("bellefen_lcm_base_web_dialog_bg"));

        mWebView = new WebView(getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Passing this exposes to the page only the methods marked @JavascriptInterface, which
        // here is callNativeAPI.
        mWebView.addJavascriptInterface(this, JS_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for images, scripts and other sub-resources are ignored; only a failed
                // page load is reported.
                if (request.isForMainFrame()) {
                    logWebViewError(error.getErrorCode(), String.valueOf(error.getDescription()));
                }
            }
        });
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView close = new ImageView(getContext());
        close.setImageDrawable(res.getDrawable("bellefen_lcm_base_web_dialog_close"));
        close.setContentDescription("close");
        close.setOnClickListener(v -> dismiss());
        int size = DeviceUtil.dip2px(getContext(), 36);
        root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));

        setContentView(root);
        // The window's layout is widened to MATCH_PARENT both ways, since a dialog's window
        // otherwise keeps its default size.
        fillWindow();
        // A null URL leaves the WebView blank.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    private void fillWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void refresh() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Forwarded by hand, as a Dialog receives no activity lifecycle calls; it lets the WebView
     * pause or resume its work.
     */
    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * Keeps the page filling the screen in the new orientation.
     */
    public void doConfig(int orientation) {
        // orientation is not read; reapplying the full-window layout is all this does.
        fillWindow();
    }

    /**
     * Called by the page; subclasses act on the names they know.
     */
    @JavascriptInterface
    public void callNativeAPI(String funcName, String parameters) {
    }

    protected abstract void logWebViewError(int errorCode, String description);
}
