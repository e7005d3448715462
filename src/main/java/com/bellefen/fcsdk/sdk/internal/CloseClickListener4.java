package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

import com.bellefen.fcsdk.sdk.internal.core.extras.customerservice.CustomerServiceActivity;

/**
 * The close icon of the customer service page leaves it as the back key does.
 */
public final class CloseClickListener4 implements View.OnClickListener {
    public final CustomerServiceActivity activity;

    public CloseClickListener4(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.webView != null) {
            activity.onBackPressed();
        }
    }
}
