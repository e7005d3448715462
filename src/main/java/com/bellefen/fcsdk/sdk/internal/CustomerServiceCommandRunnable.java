/*
 * Runs one command string from the customer service page on its activity. A refresh command
 * reloads the page with a bearer token header when an access token exists. The other recognised
 * commands start ticket polling, request account cancellation or close the activity, and unknown
 * commands do nothing.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.internal.core.extras.customerservice.CustomerServiceActivity;

import java.util.HashMap;

public final class CustomerServiceCommandRunnable implements Runnable {
    public final CustomerServiceActivity activity;
    public final String command;

    public CustomerServiceCommandRunnable(CustomerServiceActivity activity, String command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public void run() {
        // Only refresh is matched case-sensitively; the other commands use equalsIgnoreCase.
        if ("refresh".equals(command)) {
            // Reloading needs both a web view and a non-empty URL; otherwise the command is
            // dropped silently.
            if (activity.webView != null && !TextUtils.isEmpty(activity.url)) {
                String accessToken = SessionManager.getInstance().accessToken;
                HashMap<String, String> headers = new HashMap<>();
                // Without a token, the page is reloaded with an empty header map.
                if (!TextUtils.isEmpty(accessToken)) {
                    headers.put("Authorization", "Bearer " + accessToken);
                }
                activity.webView.loadUrl(activity.url, headers);
            }
        } else if ("onNewTicket".equalsIgnoreCase(command)) {
            CsHelper.getInstance().startPolling(true, activity);
        } else if ("onAccountCancelled".equalsIgnoreCase(command)) {
            activity.requestAccountCancellation();
        } else if ("backToGame".equalsIgnoreCase(command)) {
            activity.finish();
        }
    }
}
