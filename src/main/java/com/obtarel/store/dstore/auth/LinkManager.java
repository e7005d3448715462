/*
 * Wraps one LinkProvider, loaded by reflection from LINK_TYPE, to get a linking token, post it to
 * the link API, and forward achievement calls. The single instance is built on the first
 * getInstance call, and its constructor loads the provider, calls init and asks whether linking is
 * possible. getLinkingToken must succeed before link or getCredential carry a token, because both
 * read the stored mToken. mLinked is set true by a successful link and false by each new token,
 * and setHasLinked can also change it.
 */
package com.obtarel.store.dstore.auth;

import android.app.Activity;

import com.obtarel.http.okhttp.callback.JsonCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.utils.HttpHelper;
import com.obtarel.store.common.interfaces.AchievementInterface;
import com.obtarel.store.common.interfaces.LinkProvider;
import com.obtarel.store.common.utils.AuthApi;
import com.obtarel.store.common.utils.StoreLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LinkManager implements AchievementInterface {
    public static final LinkType LINK_TYPE = LinkType.PGS;

    private static LinkManager mManager;

    private final LinkProvider mProvider;
    private final String mLinkType;
    private final boolean mLinkable;
    private String mToken;
    private boolean mLinked;

    /**
     * Only the activity of the first call is used. Later calls return the same instance whatever
     * activity they pass.
     */
    public static LinkManager getInstance(Activity activity) {
        if (mManager == null) {
            mManager = new LinkManager(activity);
        }
        return mManager;
    }

    private LinkManager(Activity activity) {
        mProvider = getProvider(activity, LINK_TYPE);
        mLinkType = LINK_TYPE.typeName;
        // If loading fails, mLinkable stays false and each provider-backed method below does
        // nothing.
        if (mProvider == null) {
            mLinkable = false;
        } else {
            mProvider.init(activity);
            mLinkable = mProvider.linkable(activity);
        }
    }

    public boolean linkable() {
        // LinkType.supported starts false in the enum constructor. While it stays false, this
        // returns false even when the provider reports it can link.
        return LINK_TYPE.supported && mLinkable;
    }

    public boolean hasLinkingToken() {
        return linkable() && mToken != null && !mToken.isEmpty();
    }

    public boolean hasLinked() {
        return mLinked;
    }

    public void setHasLinked(boolean hasLinked) {
        mLinked = hasLinked;
    }

    public void getLinkingToken(final LinkProvider.GetLinkingTokenCallback callback) {
        if (mProvider != null) {
            // With no provider, neither callback method runs. A new token replaces the stored one
            // and clears mLinked, because the link state belonged to the previous token.
            mProvider.getLinkingToken(new LinkProvider.GetLinkingTokenCallback() {
                @Override
                public void onSuccess(String token) {
                    mToken = token;
                    mLinked = false;
                    callback.onSuccess(token);
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    callback.onFailure(statusCode, message);
                }
            });
        }
    }

    /**
     * For token "abc" this builds {"loginMethod":"pgs","credential":{"authCode":"abc"}}. With a
     * null token, org.json drops the authCode key. Returns null if building the JSON throws.
     */
    public String getCredential() {
        try {
            JSONObject item = new JSONObject();
            item.put("authCode", mToken);

            JSONObject credential = new JSONObject();
            credential.put("loginMethod", mLinkType);
            credential.put("credential", item);

            return credential.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the stored token and the app's package name, so mToken should come from an earlier
     * successful getLinkingToken.
     */
    public void link(final Activity activity, final LinkProvider.LinkCallback callback) {
        String url = AuthApi.getLinkApi();
        Map<String, Object> map = new HashMap<>();
        map.put("authCode", mToken);
        map.put("bundleId", activity.getPackageName());
        HttpHelper.obtain().post(url, map, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                StoreLog.d("link success!");
                mLinked = true;
                callback.onSuccess();
            }

            @Override
            public void onFailure(HttpError httpError) {
                // HTTP 403 is reported as code 3 (already linked). Every other failure, including
                // one with no network response, is reported as code 4.
                if (httpError.hasNetworkResponse() && httpError.networkCode() == 403) {
                    StoreLog.e("link failed: already linked.");
                    callback.onFailure(3, httpError.getMessage());
                } else {
                    StoreLog.e("link failed: " + httpError.getMessage());
                    callback.onFailure(4, httpError.getMessage());
                }
            }
        });
    }

    @Override
    public void showAchievements(final Activity activity, final int requestCode) {
        if (mProvider != null) {
            mProvider.showAchievements(activity, requestCode);
        }
    }

    @Override
    public void unlockAchievement(final Activity activity,
                                  final String achievementId) {
        if (mProvider != null) {
            mProvider.unlockAchievement(activity, achievementId);
        }
    }

    @Override
    public void achievementIncrement(final Activity activity,
                                     final String achievementId,
                                     final int numSteps) {
        if (mProvider != null) {
            mProvider.achievementIncrement(activity, achievementId, numSteps);
        }
    }

    /**
     * Loads the class named by the link type through the activity's class loader and calls its
     * public no-argument constructor. Any failure, such as a missing class or a type that is not a
     * LinkProvider, is logged and gives null.
     */
    private LinkProvider getProvider(Activity activity, LinkType linkType) {
        LinkProvider linkProvider = null;

        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class<?> linkProviderClass = classLoader.loadClass(linkType.className);
            Constructor<?> linkProviderConstructor = linkProviderClass.getConstructor();
            linkProvider = (LinkProvider) linkProviderConstructor.newInstance();
        } catch (Exception e) {
            StoreLog.e("Get link provider failed: " + e.getMessage());
        }

        return linkProvider;
    }

    public enum LinkType {
        PGS("pgs", "com.obtarel.store.dstore.auth.link.pgs.PGSLinkProvider"),
        ;

        /**
         * typeName is sent as loginMethod in getCredential, and className is the class that
         * getProvider loads.
         */
        final String typeName;
        final String className;
        boolean supported;

        LinkType(final String typeName, String className) {
            this.typeName = typeName;
            this.className = className;
            this.supported = false;
        }
    }
}
