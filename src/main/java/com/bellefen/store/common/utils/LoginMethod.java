/*
 * String identifiers for the supported login methods, held as implicit public static final
 * constants of an interface so a login-method value can be compared against them.
 */
package com.bellefen.store.common.utils;

public interface LoginMethod {
    String FACEBOOK = "facebook";
    String WECHET = "wechat";
    String MOBILE = "mobile";
    String QQ = "qq";
    String APPLE = "apple";
    String TAP_TAP = "taptap";
    String HUAWEI = "huawei";
    String GOOGLE = "google";
    /**
     * The value "pwd" differs from the constant's name, so match on the constant rather than on
     * the text "account".
     */
    String ACCOUNT = "pwd";
    String PHONE = "phone"; //预授权手机登录
    /**
     * 登陆方式:访客账号
     */
    String NUMBER = "number";
    /**
     * 登陆方式:SSO
     */
    String SSO = "sso";
    /**
     * 登陆方式:一键登录
     */
    String ONE_CLICK = "oneClick";
    /**
     * 手机号通过 SMS 验证码登录
     */
    String MOBILE_AUTH = "mobileAuth";
    /**
     * 账号继承
     */
    String INHERIT = "inherit";

    /**
     * 扫码登录
     */
    String SCAN_CODE = "scanCode";

    /**
     * Line 登录
     */
    String LINE = "line";

}
