/*
 * Maps login method strings to login icons. applyLoginIconSkin routes each known method to a Skin
 * icon style, and "apple" instead picks one of three drawables from its configured icon style.
 * getLoginIconName builds a drawable name from a shared prefix, and getLoginIconId turns that name
 * into a resource id, returning 0 when there is no name.
 */
package com.bellefen.store.fcstore.auth.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

public class LoginUtils {

    /**
     * Shared by the apple drawables and getLoginIconName, so renaming drawables means keeping both
     * in step with this prefix.
     */
    private static final String LOGIN_ICON_RES_NAME_PREFIX = "bellefen_store_auth_icon_login_";

    /**
     * Public so callers can pass the "more" entry, which applyLoginIconSkin matches against this
     * same constant.
     */
    public static final String LOGIN_METHOD_MORE = "more";

    /**
     * Only BLACK, WHITE and WHITE_OUTLINE, in any case, pick a drawable, e.g. WHITE gives
     * bellefen_store_auth_icon_login_apple_white. An empty or other style, or a drawable id of 0,
     * leaves the icon unchanged.
     */
    public static void applyAppleIconSkin(Context context, ImageView icon) {
        String iconStyle = Skin.getIconStyle(context, Skin.Style.ICON_APPLE_LOGIN.name);
        if (!TextUtils.isEmpty(iconStyle)) {
            int resId = 0;
            if ("BLACK".equalsIgnoreCase(iconStyle)) {
                resId = FCResources.getInstance(context).getDrawableId(LOGIN_ICON_RES_NAME_PREFIX + "apple");
            } else if ("WHITE".equalsIgnoreCase(iconStyle)) {
                resId = FCResources.getInstance(context).getDrawableId(LOGIN_ICON_RES_NAME_PREFIX + "apple" + "_white");
            } else if ("WHITE_OUTLINE".equalsIgnoreCase(iconStyle)) {
                resId = FCResources.getInstance(context).getDrawableId(LOGIN_ICON_RES_NAME_PREFIX + "apple" + "_white_outline");
            }
            if (resId != 0) {
                icon.setImageResource(resId);
            }
        }
    }

    /**
     * The String switch compares with equals, so matching is case-sensitive: "WeChat" matches
     * nothing and, like an empty or unknown method, leaves the icon untouched. "mobile"/"phone"
     * share one style, and "pwd", "sso" and "inherit" share the account style.
     */
    public static void applyLoginIconSkin(Context context, ImageView icon, String method) {
        if (!TextUtils.isEmpty(method)) {
            switch (method) {
                case "oneClick":
                    Skin.setIconStyle(context, icon, Skin.Style.ICON_ONE_CLICK_LOGIN.name);
                    break;
                case "mobile":
                case "phone":
                    Skin.setIconStyle(context, icon, Skin.Style.ICON_MOBILE_LOGIN.name);
                    break;
                case "mobileAuth":
                    Skin.setIconStyle(context, icon, Skin.Style.ICON_MOBILE_AUTH_LOGIN.name);
                    break;
                case "pwd":
                case "sso":
                case "inherit":
                    Skin.setIconStyle(context, icon, Skin.Style.ICON_ACCOUNT_LOGIN.name);
                    break;
                case "wechat":
                    Skin.setIconStyle(context, icon, Skin.Style.ICON_WECHAT_LOGIN.name);
                    break;
                case "qq":
                    Skin.setIconStyle(context, icon, Skin.Style.ICON_QQ_LOGIN.name);
                    break;
                case "facebook":
                    Skin.setIconStyle(context, icon, Skin.Style.ICON_FACEBOOK_LOGIN.name);
                    break;
                case "taptap":
                    Skin.setIconStyle(context, icon, Skin.Style.ICON_TAPTAP_LOGIN.name);
                    break;
                // Apple is the only case that sets a drawable directly from the icon style instead
                // of going through Skin.setIconStyle.
                case "apple":
                    applyAppleIconSkin(context, icon);
                    break;
                case "google":
                    Skin.setIconStyle(context, icon, Skin.Style.ICON_GOOGLE_LOGIN.name);
                    break;
                case LOGIN_METHOD_MORE:
                    Skin.setIconStyle(context, icon, Skin.Style.ICON_MORE_LOGIN.name);
                    break;
            }
        }
    }

    /**
     * A null or empty method gives 0 without a lookup. Otherwise the result is whatever
     * getDrawableId returns for the built name, e.g. "phone" looks up
     * bellefen_store_auth_icon_login_mobile.
     */
    public static int getLoginIconId(FCResources resources, String loginMethod) {
        String iconName = getLoginIconName(loginMethod);
        if (iconName != null) {
            return resources.getDrawableId(iconName);
        }
        return 0;
    }

    /**
     * sso and phone are checked before lowercasing, so only exact matches are remapped: "sso"
     * gives ..._pwd but "SSO" gives ..._sso. Other methods are lowercased: "mobileAuth" gives
     * bellefen_store_auth_icon_login_mobileauth.
     */
    public static String getLoginIconName(String loginMethod) {
        if (!TextUtils.isEmpty(loginMethod)) {
            if ("sso".equals(loginMethod)) {
                return LOGIN_ICON_RES_NAME_PREFIX + "pwd";
            }
            if ("phone".equals(loginMethod)) {
                return LOGIN_ICON_RES_NAME_PREFIX + "mobile";
            }
            // toLowerCase() uses the default locale.
            return LOGIN_ICON_RES_NAME_PREFIX + loginMethod.toLowerCase();
        }
        return null;
    }
}
