/*
 * Keeps a process-wide singleton that fetches an SSO token and turns it into a store login. It
 * also stores and reads the token and login method through DenaStoreUtils, and checks a token's
 * expiry. getSSO and the two save methods use the Activity from the latest getInstance call with a
 * non-null argument, while the getters use the Context each caller passes.
 */
package com.obtarel.store.dstore.auth.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obtarel.store.common.async.Callback;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.common.utils.StoreLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SsoUtils {
    private Activity mActivity;

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static SsoUtils _instance;

    private SsoUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * The most recent non-null Activity passed replaces the one kept before it. The getters use
     * the context each caller passes instead.
     */
    public static SsoUtils getInstance(Activity activity) {
        // The first call stores its Activity even when it is null.
        if (_instance == null) {
            _instance = new SsoUtils(activity);
        } else if (activity != null) {
            _instance.mActivity = activity;
        }
        return _instance;
    }

    public void getSSO(boolean requireSsoTime, final LoginCallBack loginCallBack) {
        // requireSsoTime is passed straight to DenaStoreUtils.getSSO; the result arrives in the
        // callback below.
        DenaStoreUtils.getSSO(mActivity, requireSsoTime).start(new Callback<String>() {
            @Override
            public void onResult(String result) {
                final String ssoToken = result;
                // Logs only whether a token arrived, never the token itself.
                StoreLog.d("SSO TOKEN received: " + !TextUtils.isEmpty(ssoToken));
                if (!TextUtils.isEmpty(ssoToken)) {
                    // The credential is a JSON object with fields loginMethod "sso" and credential
                    // set to the token. LoginTask then reports the login result through
                    // loginCallBack.
                    Map<String, String> map = new HashMap<>();
                    map.put("loginMethod", "sso");
                    map.put("credential", ssoToken);
                    final JSONObject cdt = new JSONObject(map);
                    LoginTask.getInstance(mActivity).login(cdt.toString(), loginCallBack);
                } else {
                    // An empty token and a fetch failure both give the same error type;
                    // loginCallBack must be non-null in both paths.
                    loginCallBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_SSO_TOKEN_ERROR));
                }
            }

            @Override
            public void onError(Exception e) {
                loginCallBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_SSO_TOKEN_ERROR));
            }
        });
    }

    public void saveSsoToken(String ssoToken) {
        DenaStoreUtils.saveSsoToken(mActivity, ssoToken);
    }

    public String getSsoToken(Context context) {
        return DenaStoreUtils.getSsoToken(context);
    }

    public void saveSsoLoginMethod(String loginMethod) {
        DenaStoreUtils.saveSsoLoginMethod(mActivity, loginMethod);
    }

    public String getSsoLoginMethod(Context context) {
        return DenaStoreUtils.getSsoLoginMethod(context);
    }

    /**
     * The third dot-separated element of the token holds the expiry time in milliseconds.
     */
    public boolean isSsoExpired(String ssoToken) {
        StoreLog.d("Check ssoToken expire date.");
        boolean ret = false;
        // Splits on a literal dot. Example: "x.y.5000" gives an expiry of 5000 ms after the epoch,
        // which is in the past, so the token is expired.
        String[] ssoArr = ssoToken.split("\\.");
        StoreLog.d("ssoArr.length: " + ssoArr.length);
        // Tokens with fewer than three parts count as not expired. A null token throws, and so
        // does a third part that is not a number.
        if (ssoArr.length > 2) {
            final String expiresIn = ssoArr[2];
            Date currTime = new Date(System.currentTimeMillis());
            Date expireDate = new Date(Long.parseLong(expiresIn));
            StoreLog.d("currTime: " + date2String("yyyy-MM-dd HH:mm:ss", currTime));
            StoreLog.d("expireDate: " + date2String("yyyy-MM-dd HH:mm:ss", expireDate));
            // Expired only when the current time is strictly after the expiry; an exact match is
            // not expired.
            if (compare(currTime, expireDate) > 0) {
                ret = true;
            }
        }
        return ret;
    }

    private int compare(Date date1, Date date2) {
        return date1.compareTo(date2);
    }

    private String date2String(String pattern, Date date) {
        if (date == null) {
            return null;
        } else {
            // A new formatter is made on each call, using the default locale; it is used only for
            // log output.
            final SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
            return df.format(date);
        }
    }
}
