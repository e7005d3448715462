/*
 * Runs one command sent by the web page of an FCSDKWebBrowserActivity, choosing the branch by a
 * case-insensitive match on the action name. Built-in actions write to the log, close the page,
 * reload it, move through the WebView history or set the bottom bar mode. Any other non-empty
 * action is sent back to the page as a callH5API call with escaped arguments. Steps that need the
 * activity's webView or contentLayout are skipped when that field is null.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.internal.common.ui.browser.BrowserContentLayout;
import com.bellefen.fcsdk.sdk.internal.common.ui.browser.FCSDKWebBrowserActivity;

import java.util.Locale;

public final class H5CommandRunnable implements Runnable {

    public final FCSDKWebBrowserActivity activity;
    public final String action;
    public final String param;

    public H5CommandRunnable(FCSDKWebBrowserActivity activity, String action, String param) {
        this.activity = activity;
        this.action = action;
        this.param = param;
    }

    @Override
    public final void run() {
        if ("nativeLog".equalsIgnoreCase(action)) {
            if (null != param) {
                FCLog.d(param);
            }
        } else if ("closeH5View".equalsIgnoreCase(action)) {
            if (activity.webView != null) {
                FCLog.d("callH5API load: javascript:callH5API('closeH5View','null');");
                activity.webView.loadUrl("javascript:callH5API('closeH5View','null');");
            }
            // finish runs even when there is no webView; when there is one, the page is first told
            // to close through callH5API.
            activity.finish();
        } else if ("refreshH5View".equalsIgnoreCase(action)) {
            activity.reloadPage();
        } else if ("goForward".equalsIgnoreCase(action)) {
            if (activity.webView != null && activity.webView.canGoForward()) {
                activity.webView.goForward();
            }
        } else if ("goBack".equalsIgnoreCase(action)) {
            if (activity.webView != null && activity.webView.canGoBack()) {
                activity.webView.goBack();
            }
        } else if ("setToolbarDisplayMode".equalsIgnoreCase(action)) {
            int mode;
            try {
                mode = Integer.parseInt(param);
            } catch (Exception e) {
                FCLog.e(e.getMessage(), e);
                // A null or non-numeric param falls back to mode 0; for example "abc" logs the
                // NumberFormatException and applies mode 0.
                mode = 0;
            }
            BrowserContentLayout contentLayout = activity.contentLayout;
            if (contentLayout != null) {
                contentLayout.setBottomBarDisplayMode(mode);
            }
        } else if (null != action && !action.isEmpty()) {
            // Any other action is passed on to the page.
            if (activity.webView != null) {
                // Both values are escaped so neither can end the single-quoted literals; a null
                // param is sent as the text null.
                String url = "javascript:callH5API('" + escapeJsString(action) + "','"
                        + escapeJsString(param) + "');";
                JsLogger.log("callH5API load: ", url);
                activity.webView.loadUrl(url);
            }
        }
    }

    private static String escapeJsString(String value) {
        final String text = String.valueOf(value);
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
