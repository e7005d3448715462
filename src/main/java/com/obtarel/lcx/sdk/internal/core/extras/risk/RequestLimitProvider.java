/*
 * Opens RequestLimitedActivity from the SDK's stored context, passing the server message and the
 * request source as intent extras.
 */
package com.obtarel.lcx.sdk.internal.core.extras.risk;

import android.content.Context;
import android.content.Intent;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.internal.core.extras.risk.RequestLimitedActivity;

public class RequestLimitProvider {

	private static final RequestLimitProvider provider = new RequestLimitProvider();

	private RequestLimitProvider() {
	}

	public static RequestLimitProvider getInstance() {
		return provider;
	}

	public void showRequestLimitedDialog(String message, boolean isLCXRequest) {
		Context context = CommonCapabilities.getInstance().getContext();
		Intent intent = new Intent(context, RequestLimitedActivity.class);
		// The stored context need not be an Activity, and Android requires this flag to start an
		// activity from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isLCXRequest", isLCXRequest);
		intent.putExtra("message", message);
		context.startActivity(intent);
	}
}
