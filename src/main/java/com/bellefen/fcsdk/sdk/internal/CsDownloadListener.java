package com.bellefen.fcsdk.sdk.internal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.bellefen.fcsdk.sdk.internal.core.extras.customerservice.CustomerServiceActivity;

/**
 * The customer service page downloads nothing itself; the URL goes to whichever app handles
 * ACTION_VIEW.
 */
public final class CsDownloadListener implements DownloadListener {
    public final CustomerServiceActivity activity;

    public CsDownloadListener(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No installed app handles this URL; ignore the download.
        }
    }
}
