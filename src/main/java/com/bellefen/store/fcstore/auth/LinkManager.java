/*
 * Connects account linking and game-service calls to a single provider class, loaded by reflection
 * from LINK_TYPE. The singleton's constructor loads the provider, runs its init and asks whether
 * it can link. getLinkingToken fetches a token from the provider and stores it. getCredential
 * wraps that token as a login credential, and link posts it with the package name to the link API,
 * marking the account linked on success. Achievement, leaderboard and review calls are passed to
 * the provider and do nothing when no provider could be loaded.
 */
package com.bellefen.store.fcstore.auth;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.store.common.interfaces.LinkProvider;
import com.bellefen.store.common.interfaces.PlayInterface;
import com.bellefen.store.common.utils.AuthApi;
import com.bellefen.store.common.utils.StoreLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.json.JSONObject;

public class LinkManager implements PlayInterface {
    /**
     * Lazily created singleton; getInstance does no locking, so only the first Activity passed in
     * is used to load and init the provider.
     */
    private static LinkManager mManager;

    // 应用账号关联系统类型
    public static final LinkType LINK_TYPE = LinkType.PGS;

    // 用于关联帐号的帐号系统类型
    private final String mLinkType;

    // 当前账号系统的provider
    private final LinkProvider mProvider;

    // 当前账号系统的版本是否支持关联
    private final boolean mLinkable;

    /**
     * Set only when getLinkingToken succeeds; getCredential, hasLinkingToken and link all read it,
     * so they depend on a token having been fetched first.
     */
    private String mToken;

    /**
     * True after a successful link or setHasLinked(true); each newly fetched token resets it to
     * false.
     */
    private boolean mLinked;

    /**
     * mLinkable is final, so both branches must assign it; with no provider, linking is reported
     * as unsupported.
     */
    private LinkManager(Activity activity) {
        mProvider = getProvider(activity, LINK_TYPE);
        mLinkType = LINK_TYPE.typeName;
        if (mProvider == null) {
            mLinkable = false;
        } else {
            // The provider is initialised before it is asked whether it can link, since linkable
            // may depend on that setup.
            mProvider.init(activity);
            mLinkable = mProvider.linkable(activity);
        }
    }

    /**
     * Later calls return the existing instance and ignore their activity argument.
     */
    public static LinkManager getInstance(Activity activity) {
        if (mManager == null) {
            mManager = new LinkManager(activity);
        }
        return mManager;
    }

    private LinkProvider getProvider(Activity activity, LinkType type) {
        try {
            // Loads type.className through the activity's class loader and needs a public
            // no-argument constructor. Any failure, including a ClassCastException, is logged and
            // yields null, which turns every forwarding method into a no-op.
            Class<?> clazz = activity.getClassLoader().loadClass(type.className);
            Constructor<?> constructor = clazz.getConstructor();
            return (LinkProvider) constructor.newInstance();
        } catch (Exception e) {
            StoreLog.e("Get link provider failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Like the other forwarding methods, this silently does nothing when no provider was loaded.
     */
    @Override
    public void achievementIncrement(Activity activity, String id, int value) {
        if (mProvider != null) {
            mProvider.achievementIncrement(activity, id, value);
        }
    }

    // 获取关联账号的credential
    public String getCredential() {
        try {
            // Builds {"loginMethod":"pgs","credential":{"authCode":token}}, with the link type
            // name taken from LINK_TYPE; a JSON error returns null.
            JSONObject credential = new JSONObject();
            credential.put("authCode", mToken);

            JSONObject object = new JSONObject();
            object.put("loginMethod", mLinkType);
            object.put("credential", credential);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 获取当前登录账号的关联信息
    public void getLinkingToken(LinkProvider.GetLinkingTokenCallback callback) {
        if (mProvider != null) {
            // The provider's result is wrapped so the token is stored before the caller hears of
            // it. With no provider, the caller's callback is never invoked.
            mProvider.getLinkingToken(new LinkProvider.GetLinkingTokenCallback() {
                @Override
                public void onSuccess(String token) {
                    mToken = token;
                    // A fresh token means this account has not been linked yet under it.
                    mLinked = false;
                    callback.onSuccess(token);
                }

                @Override
                public void onFailure(int code, String message) {
                    callback.onFailure(code, message);
                }
            });
        }
    }

    // 当前是否已经关联到账号系统
    public boolean hasLinked() {
        return this.mLinked;
    }

    // 当前是否已经获取到关联信息
    public boolean hasLinkingToken() {
        // Needs both link support and a non-empty token; for example, a token of "" returns false
        // even when linkable() is true.
        return linkable() && (mToken != null && !mToken.isEmpty());
    }

    // 关联运营平台帐号
    public void link(Activity activity, LinkProvider.LinkCallback callback) {
        // Posts the stored token as authCode along with the app's package name; the token is
        // whatever getLinkingToken last stored.
        String url = AuthApi.getLinkApi();
        HashMap<String, Object> capabilities = new HashMap<>();
        capabilities.put("authCode", mToken);
        capabilities.put("bundleId", activity.getPackageName());
        HttpHelper.obtain().post(url, capabilities, new JsonCallBack() {

            @Override
            public void onFailure(HttpError e) {
                // An HTTP 403 response is reported as code 3 (already linked); any other failure,
                // with or without a response, becomes code 4.
                if (e.hasNetworkResponse() && e.networkCode() == 403) {
                    StoreLog.e("link failed: already linked.");
                    callback.onFailure(3, e.getMessage());
                } else {
                    StoreLog.e("link failed: " + e.getMessage());
                    callback.onFailure(4, e.getMessage());
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                StoreLog.d("link success!");
                // The flag is set before the caller is told, so hasLinked() is already true inside
                // callback.onSuccess.
                mLinked = true;
                callback.onSuccess();

            }
        });
    }

    // 当前账号系统的版本是否支持关联
    public boolean linkable() {
        // Both conditions must hold: the enum flag and the provider's own answer from construction
        // time.
        return LINK_TYPE.supported && mLinkable;
    }

    @Override
    public void requestAppReview(Activity activity) {
        if (mProvider != null) mProvider.requestAppReview(activity);
    }

    /**
     * Lets callers restore the linked state without calling link.
     */
    public void setHasLinked(boolean linked) {
        this.mLinked = linked;
    }

    @Override
    public void showAchievements(Activity activity, int requestCode) {
        if (mProvider != null) {
            mProvider.showAchievements(activity, requestCode);
        }
    }

    @Override
    public void showLeaderboard(Activity activity, String leaderboardId,
                                int requestCode) {
        if (mProvider != null) {
            mProvider.showLeaderboard(activity, leaderboardId, requestCode);
        }
    }

    @Override
    public void submitScore(Activity activity, String leaderboardId, long score) {
        if (mProvider != null) {
            mProvider.submitScore(activity, leaderboardId, score);
        }
    }

    @Override
    public void unlockAchievement(Activity activity, String id) {
        if (mProvider != null) {
            mProvider.unlockAchievement(activity, id);
        }
    }

    // 账号系统类型
    public enum LinkType {
        /**
         * typeName "pgs" is what getCredential sends as loginMethod; className is the provider
         * loaded by getProvider.
         */
        PGS("pgs", "com.bellefen.store.fcstore.auth.link.pgs.PGSLinkProvider");

        final String typeName;
        final String className;
        /**
         * Starts false in the constructor and is not final; linkable() returns false until it is
         * set true.
         */
        boolean supported;

        LinkType(String type, String className) {
            this.typeName = type;
            this.className = className;
            this.supported = false;
        }

        public String getName() {
            return this.typeName;
        }
    }
}
