/*
 * Builds the HTTP headers sent with SDK server requests and turns a server result into the
 * caller's callback. The two constructors choose the base URL. buildHeaders reads app, device and
 * session state from the CommonCapabilities and SessionManager singletons at the moment it is
 * called. handleResponse maps a common error to a public SDK error code. A request-limited error
 * opens a notice screen instead of reaching the caller, while other errors and successes go
 * straight to the callback.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.SDKVersion;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.internal.core.extras.risk.RequestLimitedActivity;

import java.util.HashMap;

public final class ApiRequest extends BaseApiRequest {
    /**
     * Forwards to the shared static logger in BaseApiRequest, so every request instance logs the
     * same way.
     */
    @Override public final void log(String msgJSON) {
        BaseApiRequest.logMessage(msgJSON);
    }

    /**
     * Returns a new map on every call. Each optional header is added only when its value is
     * non-null and non-empty, so a blank value leaves that header out rather than sending an empty
     * one.
     */
    public static HashMap buildHeaders() {
        CommonCapabilities capabilities = CommonCapabilities.getInstance();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("LCX-Locale", AppUtil.getLocale());
        headers.put("LCX-OS-Type", AppUtil.getOsName());
        headers.put("LCX-App-Version", AppUtil.getAppVersion(capabilities.getContext()));
        headers.put("LCX-SDK-Version",SDKVersion.getSDKVersion());
        headers.put("LCX-Request-Stamp", AppUtil.getRequestStamp());
        headers.put("LCX-Request-ID", AppUtil.getRequestId(capabilities.getContext()));
        headers.put("LCX-Package-Name", CommonCapabilities.getInstance().getPackageName());

        if (capabilities.getStoreType() != null && !capabilities.getStoreType().isEmpty()) {
            headers.put("LCX-Published-Store", capabilities.getStoreType());
        }
        if (capabilities.getAffCode() != null && !capabilities.getAffCode().isEmpty()) {
            headers.put("LCX-AffCode", capabilities.getAffCode());
        }
        if (capabilities.getProductId() != null && !capabilities.getProductId().isEmpty()) {
            headers.put("LCX-ProductId", capabilities.getProductId());
        }

        // The bearer token is attached whenever one is held, even before the agreement check
        // below.
        String token = SessionManager.getInstance().accessToken;
        if (token != null && !token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }

        // 未同意协议且未登录时，不传递设备相关的可选字段
        if (!CommonCapabilities.getInstance().isAgreementAccepted() && !SessionManager.getInstance().isSignedIn()) {
            // This early return skips every device field below and also the User-Agent header.
            // Device headers are sent only when the agreement is accepted or the user is signed
            // in.
            return headers;
        }

        if (capabilities.getAdvertisingId() != null && !capabilities.getAdvertisingId().isEmpty()) {
            headers.put("LCX-Advertising-ID", capabilities.getAdvertisingId());
        }

        if (capabilities.getAndroidId() != null && !capabilities.getAndroidId().isEmpty()) {
            headers.put("LCX-Android-Id", capabilities.getAndroidId());
        }

        if (capabilities.getCarrier() != null && !capabilities.getCarrier().isEmpty()) {
            headers.put("LCX-Carrier", capabilities.getCarrier());
        }

        if (capabilities.getDeviceName() != null && !capabilities.getDeviceName().isEmpty()) {
            headers.put("LCX-Device-Name", capabilities.getDeviceName());
        }

        if (capabilities.getManufacturer() != null && !capabilities.getManufacturer().isEmpty()) {
            headers.put("LCX-Manufacturer", capabilities.getManufacturer());
        }

        if (capabilities.getNetworkType() != null && !capabilities.getNetworkType().isEmpty()) {
            headers.put("LCX-Network-Type", capabilities.getNetworkType());
        }

        if (capabilities.getOsVersion() != null && !capabilities.getOsVersion().isEmpty()) {
            headers.put("LCX-OS-Version", capabilities.getOsVersion());
        }

        if (capabilities.getTimezone() != null && !capabilities.getTimezone().isEmpty()) {
            headers.put("LCX-Timezone", capabilities.getTimezone());
        }

        if (capabilities.getCountryCode() != null && !capabilities.getCountryCode().isEmpty()) {
            headers.put("LCX-Country-Code", capabilities.getCountryCode());
        }

        if (capabilities.getAppsFlyerUID() != null && !capabilities.getAppsFlyerUID().isEmpty()) {
            headers.put("LCX-AppsFlyer-UID", capabilities.getAppsFlyerUID());
        }

        // Built by plain concatenation, so a null field appears as the text "null". With app
        // version 1.2, SDK 3.0, device Pixel and OS 14, the result is "1.2/3.0
        // Pixel/14LCXSDK/3.0".
        headers.put("User-Agent", capabilities.getAppVersion() //app_version
                + "/" + capabilities.getSdkVersion() //SDK版本号
                + " " + capabilities.getDeviceName() //设备型号
                + "/" + capabilities.getOsVersion() //系统版本
                + "LCXSDK/" + capabilities.getSdkVersion()); //SDK版本号

        return headers;
    }

    @Override public final void handleResponse(FunctionalCallback2 callback, FCCommonError fcError, String data) {
        if (fcError != null) {
            // The numeric code is looked up to get the public error code; the message and inner
            // error are carried over as they are.
            FCSDKErrorCode errorCode = FCSDKErrorCode.find(fcError.errorCode.getErrorCode());
            FCSDKError error = new InternalSDKError(errorCode, fcError.errorMessage, fcError.internalError);
            // For a request-limited error the caller's callback is not invoked on this path.
            // RequestLimitedActivity is launched with the message and an isFCRequest flag instead.
            if (error.getErrorCode() == FCSDKErrorCode.REQUEST_LIMITED.getErrorCode()) {
                String message = error.getErrorMessage();
                Context context = CommonCapabilities.getInstance().getContext();
                Intent intent = new Intent(context, RequestLimitedActivity.class);
                // NEW_TASK is required by Android when an activity is started from a context that
                // may not be an Activity, such as the stored application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isFCRequest", true);
                intent.putExtra("message", message);
                context.startActivity(intent);
            } else {
                callback.onComplete(error, null);
            }
            // Returning here keeps an error response from also reaching the success call below.
            return;
        }

        callback.onComplete(null, data);
    }

    /**
     * Uses the server domain configured in CommonCapabilities, read once when the request is
     * constructed.
     */
    public ApiRequest () {
        super(CommonCapabilities.getInstance().getFCServerDomain());
    }

    public ApiRequest (String baseURL) {
        super(baseURL);
    }
}
