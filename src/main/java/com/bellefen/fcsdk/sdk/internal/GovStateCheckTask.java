package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * After the session starts in the CN region, asks the server for the government policy. A policy
 * that asks for real-name verification opens the real-name dialog (skippable or not); otherwise
 * the check passes. A failed request fails the check.
 */
public final class GovStateCheckTask implements Runnable {
    public final GovernmentPolicyManager manager;
    public final Activity activity;

    public GovStateCheckTask(GovernmentPolicyManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        RequestDispatcher.getInstance().requestGovPolicy((error, policy) -> {
            if (error != null) {
                manager.startGovTimer(activity, false);
                return;
            }
            FCLog.d("request government policy success: " + JsonUtil.toJSONString(policy));
            try {
                manager.popupUrl = policy.getPopupUrl();
                if (policy.isEnablePopup()) {
                    JSONObject response = new JSONObject();
                    response.put("code", policy.isPopupSkippable() ? 9991900 : 9991901);
                    manager.checkRealNameAuth(activity, response);
                } else {
                    manager.startGovTimer(activity, true);
                }
            } catch (Exception e) {
                FCLog.e(e.getMessage(), e);
                manager.startGovTimer(activity, false);
            }
        });
    }
}
