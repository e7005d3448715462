/*
 * Sends one heartbeat to the page in the host dialog by loading a javascript: call to
 * lcx_heartbeat with the escaped id; host.webView must already be set when this runs.
 */
package com.bellefen.fcsdk.sdk.internal;

import java.util.Locale;

public final class HeartbeatRunnable2 implements Runnable {

    public final WebDialogBase host;
    public final String heartbeatId;

    public HeartbeatRunnable2(WebDialogBase host, String heartbeatId) {
        this.host = host;
        this.heartbeatId = heartbeatId;
    }

    @Override
    public final void run() {
        final String url = "javascript:lcx_heartbeat('" + escapeJsString(heartbeatId) + "');";
        JsLogger.log("callWebAPI load: ", url);
        host.webView.loadUrl(url);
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
