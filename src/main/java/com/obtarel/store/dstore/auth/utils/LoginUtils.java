/*
 * Maps login-method strings to icon resources and skin styles. getLoginIconName builds a drawable
 * name from a fixed prefix, and getLoginIconId resolves that name to an id through LCXResources.
 * applyLoginIconSkin picks a skin style for each known method, while "apple" goes to
 * applyAppleIconSkin, which sets the image itself from the configured colour variant.
 */
package com.obtarel.store.dstore.auth.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;

public class LoginUtils {
    private static final String LOGIN_ICON_RES_NAME_PREFIX = "dena_store_auth_icon_login_";
    public static final String LOGIN_METHOD_MORE = "more";

    public static String getLoginIconName(String loginMethod) {
        if (!TextUtils.isEmpty(loginMethod)) {
            // "sso" shares the pwd icon and "phone" shares the mobile icon. Any other method is
            // lowercased, so "WeChat" gives "dena_store_auth_icon_login_wechat".
            if ("sso".equals(loginMethod)) {
                return LOGIN_ICON_RES_NAME_PREFIX + "pwd";
            } else if ("phone".equals(loginMethod)) {
                return LOGIN_ICON_RES_NAME_PREFIX + "mobile";
            } else {
                return LOGIN_ICON_RES_NAME_PREFIX + loginMethod.toLowerCase();
            }
        }
        // A null or empty method has no icon name.
        return null;
    }

    public static int getLoginIconId(LCXResources LCXResources, String loginMethod) {
        String iconName = LoginUtils.getLoginIconName(loginMethod);
        // Returns 0 when the method is null or empty; otherwise returns whatever getDrawableId
        // gives for the built name.
        if (iconName != null) {
            return LCXResources.getDrawableId(iconName);
        }
        return 0;
    }

    /**
     * Applies the skin icon style that matches the login method
     */
    public static void applyLoginIconSkin(Context context, ImageView imageView, String loginMethod) {
        if (TextUtils.isEmpty(loginMethod)) return;
        // The string switch is case-sensitive, unlike getLoginIconName, so "WeChat" matches no
        // case here and leaves the view unchanged.
        switch (loginMethod) {
            case "mobile":
            case "phone":
                Skin.setIconStyle(context, imageView, Skin.Style.ICON_MOBILE_LOGIN.name);
                break;

            case "pwd":
            case "sso":
            case "inherit":
                Skin.setIconStyle(context, imageView, Skin.Style.ICON_ACCOUNT_LOGIN.name);
                break;

            case "oneClick":
                Skin.setIconStyle(context, imageView, Skin.Style.ICON_ONE_CLICK_LOGIN.name);
                break;

            case "wechat":
                Skin.setIconStyle(context, imageView, Skin.Style.ICON_WECHAT_LOGIN.name);
                break;

            case "qq":
                Skin.setIconStyle(context, imageView, Skin.Style.ICON_QQ_LOGIN.name);
                break;

            case "taptap":
                Skin.setIconStyle(context, imageView, Skin.Style.ICON_TAPTAP_LOGIN.name);
                break;

            case "apple":
                applyAppleIconSkin(context, imageView);
                break;

            case "google":
                Skin.setIconStyle(context, imageView, Skin.Style.ICON_GOOGLE_LOGIN.name);
                break;

            case "facebook":
                Skin.setIconStyle(context, imageView, Skin.Style.ICON_FACEBOOK_LOGIN.name);
                break;
            case LOGIN_METHOD_MORE:
                Skin.setIconStyle(context, imageView, Skin.Style.ICON_MORE_LOGIN.name);
                break;
            // Unknown methods leave the image view as it was.
            default:
                break;
        }
    }

    public static void applyAppleIconSkin(Context context, ImageView imageView) {
        String style = Skin.getIconStyle(context, Skin.Style.ICON_APPLE_LOGIN.name);
        // With no style configured, the image view is left unchanged.
        if (!TextUtils.isEmpty(style)) {
            int drawableId = 0;
            // The style is matched ignoring case; any other value leaves drawableId at 0.
            if ("BLACK".equalsIgnoreCase(style)) {
                drawableId = LCXResources.getInstance(context).getDrawableId("dena_store_auth_icon_login_apple");
            } else if ("WHITE".equalsIgnoreCase(style)) {
                drawableId = LCXResources.getInstance(context).getDrawableId("dena_store_auth_icon_login_apple_white");
            } else if ("WHITE_OUTLINE".equalsIgnoreCase(style)) {
                drawableId = LCXResources.getInstance(context).getDrawableId("dena_store_auth_icon_login_apple_white_outline");
            }
            // A drawableId of 0 means no style matched or the drawable name did not resolve, so
            // the current image is kept.
            if (drawableId != 0) {
                imageView.setImageResource(drawableId);
            }
        }
    }
}
