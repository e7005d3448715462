/*
 * Keeps one shared instance that holds the last Activity passed in, and uses it to save the SSO
 * token and login method through FCStoreUtils, while the getters read with a caller-supplied
 * Context. isSsoExpired treats the third dot-separated part of a token as epoch milliseconds.
 * getSSO fetches a token asynchronously, wraps it as {"loginMethod":"sso","credential":token} JSON
 * and hands it to the shared LoginStarter. A fetch error or an empty token instead reports
 * STORE_AUTH_SSO_TOKEN_ERROR.
 */
package com.bellefen.store.fcstore.auth.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bellefen.store.common.async.Callback;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.LoginStarter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SsoUtils {

    /**
     * Replaced by getInstance whenever a non-null Activity is passed, so saves and getSSO use
     * whichever activity was given last.
     */
    private Activity mActivity;

    private static SsoUtils _instance;

    private SsoUtils(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * The most recent non-null Activity passed replaces the one kept before it. Only the getters
     * take a fresh Context.
     */
    public static SsoUtils getInstance(Activity activity) {
        if (_instance == null) {
            _instance = new SsoUtils(activity);
        } else if (activity != null) {
            _instance.mActivity = activity;
        }
        return _instance;
    }

    public String getSsoToken(Context context) {
        return FCStoreUtils.getSsoToken(context);
    }

    public String getSsoLoginMethod(Context context) {
        return FCStoreUtils.getSsoLoginMethod(context);
    }

    public void saveSsoLoginMethod(String loginMethod) {
        FCStoreUtils.saveSsoLoginMethod(mActivity, loginMethod);
    }

    public void saveSsoToken(String ssoToken) {
        FCStoreUtils.saveSsoToken(mActivity, ssoToken);
    }

    /**
     * ssoToken must be non-null. Fewer than three dot-separated parts gives false. For "a.b.1000"
     * the expiry is 1000 ms after the epoch, which is before now, so the result is true. An equal
     * time compares as 0 and counts as not expired. A non-numeric third part makes Long.parseLong
     * throw NumberFormatException to the caller.
     */
    public boolean isSsoExpired(String ssoToken) {
        StoreLog.d("Check ssoToken expire date.");
        String[] ssoArr = ssoToken.split("\\.");
        StoreLog.d("ssoArr.length: " + ssoArr.length);
        if (ssoArr.length > 2) {
            String sTime = ssoArr[2];
            Date currTime = new Date(System.currentTimeMillis());
            Date expireDate = new Date(Long.parseLong(sTime));
            // Formatting only feeds the debug log; it does not affect the result.
            StoreLog.d("currTime: " + date2String("yyyy-MM-dd HH:mm:ss", currTime));
            StoreLog.d("expireDate: " + date2String("yyyy-MM-dd HH:mm:ss", expireDate));
            return compare(currTime, expireDate) > 0;
        }
        return false;
    }

    private int compare(Date now, Date expireDate) {
        return now.compareTo(expireDate);
    }

    private String date2String(String pattern, Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * callBack hears of a fetch error directly. A non-empty token reaches it only through
     * LoginStarter.login.
     */
    public void getSSO(final LoginCallBack callBack) {
        FCStoreUtils.getSSO(mActivity).start(new Callback<String>() {
            @Override
            public void onError(Exception e) {
                callBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_SSO_TOKEN_ERROR));
            }

            @Override
            public void onResult(String data) {
                StoreLog.d("SSO TOKEN received: " + !TextUtils.isEmpty(data));
                if (!TextUtils.isEmpty(data)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("loginMethod", "sso");
                    params.put("credential", data);
                    // The key order in the JSON string follows HashMap iteration and is not fixed.
                    JSONObject jsonObject = new JSONObject(params);
                    // Read when the result arrives, so an activity passed to getInstance after
                    // getSSO was called is the one used.
                    Activity activity = mActivity;
                    // the starter is created once, with the first activity
                    if (LoginStarter.instance == null) {
                        LoginStarter.instance = new LoginStarter(activity);
                    }
                    LoginStarter.instance.login(jsonObject.toString(), callBack);
                } else {
                    callBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_SSO_TOKEN_ERROR));
                }
            }
        });
    }
}
