/*
 * Starts a login by collecting device and app details into a capability map, such as SDK version,
 * Android ID, package, version, language and IP. The map is wrapped as a JSONObject and passed
 * through AsyncJob to LoginRequestCallback, which sends it with the given credential to the login
 * API. The callback receives this starter and the caller's LoginCallBack, so results flow back
 * through them.
 */
package com.bellefen.store.fcstore.auth;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.store.common.async.AsyncJob;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.common.utils.StoreLog;

import java.util.HashMap;

import org.json.JSONObject;

public final class LoginStarter {
    public static LoginStarter instance;
    public final Activity activity;

    public LoginStarter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The credential string must be JSON carrying loginMethod and credential, because
     * LoginRequestCallback parses both.
     */
    public final void login(String credential, LoginCallBack loginCallBack) {
        HashMap<String, Object> capability = new HashMap<>();
        capability.put("sdkVersion", "RC10.0.6");
        capability.put("uuid", null);
        capability.put("androidId", AppUtil.getAndroidId(this.activity));
        capability.put("advertisingId", null);
        capability.put("bundleId", FCStoreUtils.getPackageName(this.activity));
        capability.put("deviceId", 16);
        capability.put("versionCode", FCStoreUtils.getVersionName(this.activity));
        capability.put("deviceLanguage", AppUtil.getLanguage());
        capability.put("ip", AppUtil.getIP(this.activity));
        StoreLog.d("login  Capabilities = " + capability);
        // Nothing is sent here; the request is posted only when the job delivers this JSONObject
        // to LoginRequestCallback.onResult.
        AsyncJob.wrapper(new JSONObject(capability)).start(new LoginRequestCallback(loginCallBack, this, credential));
    }
}
