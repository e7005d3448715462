/*
 * Builds full request URLs for the login, init, password, verification, profile, binding,
 * scan-code, inheritance, menu-bar, real-name, screenshot, link and token-refresh endpoints. Each
 * public getter reads the current domain from the StoreBaseApi singleton and appends one fixed
 * path constant, so the domain is looked up on every call rather than cached here. No parameters,
 * query strings or encoding are added, so callers get a bare URL. For example, a domain D makes
 * getLoginApi return D followed by "/account/login".
 */
package com.bellefen.store.common.utils;

public class AuthApi {

    /**
     * Relative paths only, each starting with a slash; the domain is joined by plain string
     * concatenation, so a domain that itself ended in a slash would produce a double slash.
     */
    private static final String API_BELLEFEN_LOGIN = "/account/login";
    private static final String API_BELLEFEN_INIT = "/initV2";
    private static final String API_SET_PWD = "/user/password";
    private static final String API_RESET_PWD = "/user/password/reset";
    private static final String API_BELLEFEN_SMS_VERIFY = "/account/verifycode";
    private static final String API_BELLEFEN_SEND_EMAIL_VERIFY = "/account/verifyemail";
    private static final String API_BELLEFEN_MOBILE_AUTH_SMS_VERIFY = "/account/ali/verifycode";
    private static final String API_GET_ACCOUNT_INFO = "/user/info/v2"; // 获取用户账号信息
    private static final String API_MODIFY_NICKNAME = "/user/nickname"; // 修改昵称
    private static final String API_BIND_MOBILE = "/user/bind/phone"; // 绑定手机号
    private static final String API_BIND_EMAIL = "/user/bind/email"; // 绑定邮箱
    private static final String API_BIND_WECHAT = "/user/bind/wechat"; // 微信账号绑定
    private static final String API_BIND_WX_RESULT = "/user/bind/wechat/result"; // 微信绑定结果返回接口
    private static final String API_BIND_FACEBOOK = "/user/bind/facebook"; // Facebook账号绑定
    private static final String API_BIND_GOOGLE = "/user/bind/google"; // 绑定Google
    private static final String API_BIND_LINE = "/user/bind/line"; // 绑定Line
    private static final String API_BIND_APPLE = "/user/bind/apple"; // 绑定Apple
    private static final String API_SCAN_CODE_CHECK = "/pcscan/checkId";
    private static final String API_SCAN_CODE_LINK = "/pcscan/linkTokenWithId";
    private static final String API_INHERIT_CHECK = "/user/inherit/check";
    private static final String API_INHERIT_APPLY = "/user/inherit/apply";
    private static final String API_BIND_INFO = "/account/bindInfo"; // 获取用户绑定信息
    private static final String API_MENUBAR_LIST = "/menubar/info"; // 获取侧边栏开关配置列表
    private static final String API_REAL_NAME_SUBMIT = "/user/bind/realname"; // 真实姓名 + 身份证号提交
    private static final String API_IS_REAL_NAME_AUTH = "/user/realname"; // 是否实名认证
    private static final String API_REAL_NAME_POPUP = "/realname/popup"; // 是否弹实名认证弹窗
    private static final String API_SCREENSHOT_SHARE = "/capture/picture";
    /**
     * Read by getLinkApi; unlike the third-party binding paths, which all live under /user/bind,
     * this one sits under /account.
     */
    private static final String API_LINK = "/account/pgsBind";
    private static final String REFRESH_TOKEN = "/login-manage/refresh-sso-token";

    /**
     * Resolves StoreBaseApi.getInstance() at call time, so if the singleton's domain changes, the
     * next call reflects it while a URL a caller already holds keeps the old domain.
     */
    public static String getLoginApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BELLEFEN_LOGIN;
    }

    public static String getInitApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BELLEFEN_INIT;
    }

    public static String getSetPwdApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_SET_PWD;
    }

    public static String getResetPwdApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_RESET_PWD;
    }

    public static String getSendEmailVerifyApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BELLEFEN_SEND_EMAIL_VERIFY;
    }

    public static String getSendSMSVerifyApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BELLEFEN_SMS_VERIFY;
    }

    public static String getMobileAuthSendSMSVerifyApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BELLEFEN_MOBILE_AUTH_SMS_VERIFY;
    }

    public static String getUserInfoApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_GET_ACCOUNT_INFO;
    }

    public static String getModifyNicknameApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_MODIFY_NICKNAME;
    }

    public static String getBindMobileApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BIND_MOBILE;
    }

    public static String getBindEmailApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BIND_EMAIL;
    }
    public static String getBindWechatApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BIND_WECHAT;
    }

    public static String getBindWechatResultApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BIND_WX_RESULT;
    }

    public static String getBindFacebookApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BIND_FACEBOOK;
    }

    public static String getBindGoogleApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BIND_GOOGLE;
    }

    public static String getBindLineApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BIND_LINE;
    }

    public static String getBindAppleApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BIND_APPLE;
    }



    public static String getScanCodeCheckApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_SCAN_CODE_CHECK;
    }

    public static String getScanCodeLinkApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_SCAN_CODE_LINK;
    }

    public static String getInheritCheckApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_INHERIT_CHECK;
    }

    public static String getInheritApplyApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_INHERIT_APPLY;
    }

    public static String getBindInfoApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_BIND_INFO;
    }

    public static String getMenubarListApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_MENUBAR_LIST;
    }

    public static String getRealNameSubmitApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_REAL_NAME_SUBMIT;
    }

    /**
     * Joins the domain with API_IS_REAL_NAME_AUTH; getter and constant names differ here, so trace
     * callers by the constant.
     */
    public static String getHasRealNameApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_IS_REAL_NAME_AUTH;
    }

    public static String getRealNamePopupApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_REAL_NAME_POPUP;
    }

    /**
     * Joins the domain with API_SCREENSHOT_SHARE; the getter name and the constant name differ, so
     * search by the constant when tracing this endpoint.
     */
    public static String getScreenShortInfoApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_SCREENSHOT_SHARE;
    }

    public static String getLinkApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + API_LINK;
    }


    /**
     * 获取刷新SsoToken的链接
     */
    public static String getRefreshTokenApi() {
        // Same pattern as the other getters; this path sits under /login-manage rather than the
        // account or user prefixes.
        return StoreBaseApi.getInstance().getFCStoreDomain() + REFRESH_TOKEN;
    }
}
