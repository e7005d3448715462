/*
 * Holds the customer-service and account-cancellation URLs, opens them with an encrypted parameter
 * string, and runs a periodic poll while a user is signed in. Both show methods build the same
 * parameters through buildCustomerServiceUrl, add an ID token only when a session exists, and hand
 * the result to an AgreementUrlCallback that wraps a CustomerServiceStarter. Polling shares one
 * Timer field: startPolling creates it only when none exists, and stopPolling cancels and clears
 * it. Callers get the instance from the lazily created static singleton.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.CustomerServiceListenerHolder;
import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.domain.model.SDKVersion;
import com.bellefen.fcsdk.sdk.common.utils.AESUtil;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONObject;

public final class CsHelper implements StoreInterface.CustomerServiceInterface {
    public String accountCancellationUrl;
    public String customerServiceUrl;
    /**
     * Set to true by a manual start and to false by a manual stop; automatic starts and stops
     * leave it unchanged.
     */
    public boolean pollingEnabled;
    public CustomerServiceListenerHolder listenerHolder;
    public Timer timer;

    public static CsHelper instance;

    /**
     * Records a poll-ticket failure as a CS_POLL_TICKET_ERROR event whose data is a JSON object
     * with the code and the message.
     */
    public static void logPollTicketError(CsHelper helper, int code, String msg) {
        HashMap<String, Object> logInfo = new HashMap<>();
        logInfo.put("code", code);
        logInfo.put("msg", msg);
        EventTracker.getInstance().logEventWithData(LogEvent.CS_POLL_TICKET_ERROR, new JSONObject(logInfo).toString());
    }

    @Override
    public boolean customerServiceAvailable() {
        // Customer service counts as available only when its URL is non-null and non-empty.
        return !TextUtils.isEmpty(customerServiceUrl);
    }

    @Override
    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    @Override
    public void showAccountCancellation(Context context) {
        // Without a cancellation URL the call does nothing.
        if (TextUtils.isEmpty(accountCancellationUrl)) {
            return;
        }
        String url = this.accountCancellationUrl;
        // The true flag marks this as the account-cancellation flow; showCustomerService takes the
        // same path with false and the customer-service URL.
        CustomerServiceStarter starter = new CustomerServiceStarter(this, context, true);
        AgreementUrlCallback callback = new AgreementUrlCallback(this, starter, url);

        SessionManager sessionManager = SessionManager.getInstance();
        // For a signed-in user the ID token is fetched asynchronously through
        // IdTokenFetchCallback. Otherwise the parameters are built now without a token and passed
        // to the callback at once.
        if (sessionManager.isSignedIn()) {
            FCSDK.getIdToken(new IdTokenFetchCallback(this, callback, context));
        } else {
            String content = buildCustomerServiceUrl(context, null);
            callback.onComplete(content);
        }
    }

    @Override
    public void showCustomerService(Context context) {
        FCLog.d("showCustomerService");
        if (TextUtils.isEmpty(this.customerServiceUrl)) {
            return;
        }
        String url = this.customerServiceUrl;
        CustomerServiceStarter starter = new CustomerServiceStarter(this, context, false);
        AgreementUrlCallback callback = new AgreementUrlCallback(this, starter, url);

        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager.isSignedIn()) {
            FCSDK.getIdToken(new IdTokenFetchCallback(this, callback, context));
        } else {
            String content = buildCustomerServiceUrl(context, null);
            callback.onComplete(content);
        }
    }

    public static CsHelper getInstance() {
        if (instance == null) {
            instance = new CsHelper();
        }
        return instance;
    }

    /**
     * Nothing starts unless a listener holder is set and a session is signed in.
     */
    public void startPolling(boolean isManual, Context context) {
        if (listenerHolder == null || !SessionManager.getInstance().isSignedIn()) {
            return;
        }
        // A manual start stops any running timer first, so the task restarts right away on a fresh
        // schedule.
        if (isManual) {
            stopPolling(true);
            pollingEnabled = true;
        }
        // Non-manual calls keep a running timer, so repeated calls never stack tasks. A new task
        // runs immediately and then every 180 seconds (180 * 1000 ms).
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new GovTimerTask(this, context), 0, 180 * 1000);
        }
    }

    public void stopPolling(boolean isManual) {
        if (isManual) {
            pollingEnabled = false;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // A cancelled java.util.Timer cannot schedule again, so the field is cleared to let
            // startPolling create a new one.
            timer = null;
        }
    }

    public static void launchCustomerService(CsHelper helper, Context activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setPackage(activity.getPackageName());
        intent.setAction("com.bellefen.fcsdk.customer_service");
        intent.putExtras(bundle);
        // Both the package and the custom action must match an activity in this app. If none
        // resolves, nothing is launched, instead of an ActivityNotFoundException being thrown.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return; // No Activity can perform this action.
        }
        // The context must be an Activity, because the result comes back through
        // startActivityForResult.
        Activity currentActivity = (Activity) activity;
        currentActivity.startActivityForResult(intent, 5300);
    }

    /**
     * Builds a query string of app, device, user, time and language values, encrypts it with
     * AESUtil and URL-encodes the ciphertext as UTF-8. A missing country code or a null token
     * leaves that value empty, for example "...&countryCode=&sdkVersion=...". The method returns
     * null if encryption throws, and an empty string if encryption returns null.
     */
    public static String buildCustomerServiceUrl(Context context, String idToken) {
        StringBuilder paramsBuilder = new StringBuilder();
        String packageName = context.getPackageName();
        paramsBuilder.append("packageName=").append(packageName)
                .append("&productId=").append(CommonCapabilities.getInstance().getProductId())
                .append("&storeType=").append(CommonCapabilities.getInstance().getStoreType())
                .append("&deviceId=").append(AppUtil.getAndroidId(context))
                .append("&lid=").append(SessionManager.getInstance().getUserId())
                .append("&timestamp=").append(System.currentTimeMillis())
                .append("&lang=").append(AppUtil.getLanguage())
                .append("&countryCode=");
        String countryCode = LocalStorage.getInstance().readString("fc_agreement", "CountryCode");
        if (!TextUtils.isEmpty(countryCode)) {
            paramsBuilder.append(countryCode);
        }
        paramsBuilder.append("&sdkVersion=LCX").append(SDKVersion.getSDKVersion())
                .append("&idToken=");
        if (null != idToken) {
            paramsBuilder.append(idToken);
        }
        String params = paramsBuilder.toString();

        // Keep the ID token out of the log.
        String loggedParams = TextUtils.isEmpty(idToken) ? params : params.replace(idToken, "***");
        JsLogger.log("cs param content:", loggedParams);
        String content;
        try {
            content = AESUtil.encrypt(params);
        } catch (Exception e) {
            FCLog.e(e.getMessage());
            return null;
        }
        String encoded = "";
        if (null != content) {
            try {
                encoded = URLEncoder.encode(content, "utf-8");
            } catch (UnsupportedEncodingException e) {
                FCLog.e(e.getMessage());
                // If UTF-8 is reported as unsupported, it falls back to the overload that uses the
                // platform default charset.
                encoded = URLEncoder.encode(content);
            }
        }
        FCLog.d(encoded);
        return encoded;
    }

}
