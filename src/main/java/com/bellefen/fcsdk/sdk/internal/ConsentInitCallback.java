/*
 * Handles the environment fetch during SDK start. An error ends init by reporting it through the
 * event handler proxy. On success it stores sandbox mode and the server app ID in
 * CommonCapabilities before any further request is sent, then starts module init and, when the
 * OA-ID SDK is present, also fetches its config.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.utils.OAIDHelper;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.EnvironmentEntity;

public final class ConsentInitCallback implements FunctionalCallback2 {
    public final AgeLimitState starter;

    public ConsentInitCallback(AgeLimitState starter) {
        this.starter = starter;
    }

    @Override
    public void onComplete(Object errorObj, Object resultObj) {
        FCSDKError exception = (FCSDKError) errorObj;
        EnvironmentEntity result = (EnvironmentEntity) resultObj;
        // On failure nothing else runs, and onInitComplete gets the error with a null result.
        if (exception != null) {
            ErrorLogger.log(exception, "Fetching environment failed: ");
            EventHandlerProxy.instance.onInitComplete(exception, null);
            return;
        }
        CommonCapabilities capabilities = CommonCapabilities.getInstance();
        // A non-production environment switches the SDK into sandbox mode.
        capabilities.setSandbox(!result.isProd());
        capabilities.setServerAppId(result.getApplicationId());
        Activity activity = starter.activity;
        // The OA-ID request is sent only when that SDK is present and is not awaited: initModules
        // below starts either way.
        if (OAIDHelper.sdkAvailable()) {
            FCLog.i("Fetching OA-ID config.");
            RequestDispatcher.getInstance().fetchOaidConfig(activity, new OaidConfigCallback(starter, activity));
        }
        Activity initActivity = starter.activity;
        FCLog.i("Init SDK modules.");
        RequestDispatcher.getInstance().initModules(new InitConfigCallback(starter, initActivity));
    }
}
