/*
 * Carries an SDK error as a numeric code, a message and an optional category from the nested
 * DErrorType enum. The code and message come from one of three sources: a DErrorType constant's
 * own values, an HttpError (the network status or the NETWORK_ERROR code, plus a message extracted
 * by MessageUtils), or values passed in directly. There are no setters, so all three fields are
 * fixed once constructed. toString renders every field in a brace-wrapped key:value form.
 */
package com.bellefen.store.common.utils;

import com.bellefen.http.okhttp.exception.HttpError;

public class FCStoreError {
    private int errorCode;
    private String errorMsg;
    /**
     * Kept apart from errorCode because the two can disagree: the HttpError constructor stores the
     * network status as the code while the category keeps its own enum code.
     */
    private DErrorType dErrorType;

    /**
     * Leaves errorCode at 0 and both errorMsg and dErrorType null; toString then prints
     * errorMsg:null and dErrorType:null.
     */
    public FCStoreError() {
    }

    /**
     * Copies code and message from the constant, so for instances built here getErrorCode()
     * matches getErrorType().getErrorCode(); a null argument throws NullPointerException at the
     * first line.
     */
    public FCStoreError(DErrorType dErrorType) {
        this.errorCode = dErrorType.getErrorCode();
        this.errorMsg = dErrorType.getErrorMsg();
        this.dErrorType = dErrorType;
    }

    public FCStoreError(HttpError httpError, DErrorType dErrorType) {
        // Uses the HTTP status when a response arrived, otherwise 903 from NETWORK_ERROR. Example:
        // a 404 reply while binding Google gives errorCode 404 with type
        // SETTINGS_BIND_GOOGLE_ERROR, whose own code 600 is not used.
        this.errorCode = httpError.hasNetworkResponse() ? httpError.networkCode() : DErrorType.NETWORK_ERROR.getErrorCode();
        this.errorMsg = MessageUtils.getErrorMsgFromHttpError(httpError);
        this.dErrorType = dErrorType;
    }

    /**
     * Stores all three values as given without checking them against each other, so the code need
     * not match the category and dErrorType may be null.
     */
    public FCStoreError(int errorCode, String errorMsg, DErrorType dErrorType) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.dErrorType = dErrorType;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public DErrorType getErrorType() {
        return dErrorType;
    }

    /**
     * Prints the enum constant's name, since DErrorType does not override toString; for example
     * {errorCode:101, errorMsg:Auth error, dErrorType:STORE_AUTH_ERROR}.
     */
    @Override
    public String toString() {
        StringBuilder errorStr = new StringBuilder();
        errorStr.append("{");
        errorStr.append("errorCode:").append(this.errorCode).append(", ");
        errorStr.append("errorMsg:").append(this.errorMsg).append(", ");
        errorStr.append("dErrorType:").append(this.dErrorType);
        errorStr.append("}");
        return errorStr.toString();
    }

    /**
     * Codes are not unique: 500 is used by SETTINGS_BIND_WECHAT_ERROR,
     * SETTINGS_BIND_FACEBOOK_ERROR and SETTING_REAL_NAME_SUBMIT_ERROR, and 409 by
     * SETTINGS_BIND_WECHAT_UNIONID_BOUND and SETTINGS_BIND_FACEBOOK_HAS_BOUND_OTHER, so compare
     * constants, not codes, to tell these cases apart.
     */
    public enum DErrorType {

        // =============================================================================== 登录错误
        /**
         * 插件不存在 , 返回 errorCode 为 1003
         */
        PLUGIN_IS_NOT_FOUND(1003, "This plugin is not found"),
        /**
         * 登录取消，返回 error.errorCode = STORE_AUTH_CANCEL
         */
        STORE_AUTH_CANCEL(100, "Auth cancel"),
        /**
         * 登录鉴权错误
         */
        STORE_AUTH_ERROR(101, "Auth error"),
        /**
         * ssoToken 为 null 或者为 ssoToken 错误
         */
        STORE_AUTH_SSO_TOKEN_ERROR(103, "SsoToken is null or ssoToken error"),
        /**
         * 通过 init 接口获取第三方授权数据失败
         */
        STORE_AUTH_INIT_ERROR(102, "Store init auth data error"),
        /**
         * 账号继承错误
         */
        STORE_AUTH_INHERIT_ERROR(104, "Account inherit error"),

        /**
         * 其他- 本机号码一键登录失败
         */
        STORE_AUTH_ONE_CLICK_ERROR(105, "OneClick login limited error"),

        // =============================================================================== 账号管理功能错误
        // 通用账号管理功能
        /**
         * 其他-修改密码失败
         */
        SETTINGS_SET_PWD_ERROR(301, "Set password error"),

        /**
         * 其他-发送验证码失败
         */
        SETTINGS_SEND_VERIFY_CODE_ERROR(302, "Send verify code error"),

        /**
         * 其他-未知错误；
         */
        SETTINGS_UNKNOWN_ERROR(1000, "Unknown error"),
        /**
         * 未知错误，SDK 接口返回未知绑定类型
         */
        SETTINGS_BIND_METHOD_INVALID(1001, "bind method is invalid"),

        /**
         * 其他-绑定三方平台账号失败
         */
        SETTINGS_BIND_THIRD_ACCOUNT_ERROR(400, "Bind third account error"),

        /**
         * 其他-绑定手机失败；
         */
        SETTINGS_BIND_MOBILE_ERROR(303, "Bind mobile error"),

        /**
         * 其他-发送邮箱失败；
         */
        SETTINGS_SEND_VERIFY_EMAIL_ERROR(304, "Send verify email error"),

        /**
         * 其他-绑定邮箱失败；
         */
        SETTINGS_BIND_EMAIL_ERROR(305, "Bind email error"),

        // 绑定微信
        /**
         * 其他-微信绑定失败；
         */
        SETTINGS_BIND_WECHAT_ERROR(500, "Bind wechat error"),

        /**
         * Web 平台 unionId 已绑定 BELLEFEN 账号
         */
        SETTINGS_BIND_WECHAT_WEB_BOUND(407, "Web platform unoinId has bound bellefen Id"),

        /**
         * BELLEFEN 账号已绑定微信
         */
        SETTINGS_BIND_WECHAT_FIVECROSSID_BOUND(408, "BELLEFENId has bounded wechat"),

        /**
         * 微信 unionId 已被绑定
         */
        SETTINGS_BIND_WECHAT_UNIONID_BOUND(409, "Wechat unoinId has already bounded"),

        // 绑定Facebook
        /**
         * 其他-绑定失败；
         */
        SETTINGS_BIND_FACEBOOK_ERROR(500, "Bind wechat error"),
        /**
         * Facebook token 不合法
         */
        SETTINGS_BIND_FACEBOOK_INVALID_TOKEN(402, "Facebook invalid token"),
        /**
         * Facebook 授权获取到的用户 id 为空
         */
        SETTINGS_BIND_FACEBOOK_ID_EMPTY(403, "Facebook id is empty"),
        /**
         * 账号不存在
         */
        SETTINGS_BIND_FACEBOOK_USER_NOT_EXIST(404, "User is not exist"),
        /**
         * 已被其他账号绑定
         */
        SETTINGS_BIND_FACEBOOK_HAS_BOUND_OTHER(409, "Facebook has bound other user"),

        // 绑定Google
        /**
         * 其他-绑定失败；
         */
        SETTINGS_BIND_GOOGLE_ERROR(600, "Bind google error"),

        /**
         * 已被其他账号绑定
         */
        SETTINGS_BIND_GOOGLE_HAS_BOUND_OTHER(609, "Google has bound other user"),
        // 绑定Apple
        /**
         * 其他-绑定失败；
         */
        SETTINGS_BIND_APPLE_ERROR(700, "Bind apple error"),

        /**
         * 已被其他账号绑定
         */
        SETTINGS_BIND_APPLE_HAS_BOUND_OTHER(709, "Apple has bound other user"),

        // 绑定Line
        /**
         * 其他-绑定失败；
         */
        SETTINGS_BIND_LINE_ERROR(800, "Bind line error"),

        /**
         * 已被其他账号绑定
         */
        SETTINGS_BIND_LINE_HAS_BOUND_OTHER(809, "Line has bound other user"),


        /**
         * Real-name submission failure; the constant after it, code 501, covers checking whether
         * real-name auth is already done.
         */
        SETTING_REAL_NAME_SUBMIT_ERROR(500, "Real name auth error"),

        SETTING_CHECK_IS_REAL_NAME_ERROR(501, "check is real name error"),


        /**
         * 绑定信息中含有敏感词汇
         */
        SETTINGS_SENSITIVE_WORDS_ERROR(406, "Sensitive words error"),

        /**
         * 绑定账号频繁
         */
        BIND_ACCOUNT_FREQUENT_ERROR(411, "bind account too frequent"),

        // =============================================================================== 支付错误
        /**
         * 获取支持的支付方式出错
         */
        PAYMENT_GET_PAY_WAY_ERROR(201, "Get pay way error"),
        /**
         * 获取购买信息出错
         */
        PAYMENT_GET_PURCHASE_INFO_ERROR(202, "Get purchase info error"),
        /**
         * notify 时订单仍为已创建状态
         */
        PAYMENT_NOTIFY_SERVER_ORDER_CREATED(203, "FCStore notify response: server order created"),
        /**
         * 订单被取消
         */
        PAYMENT_NOTIFY_SERVER_ORDER_CANCEL(204, "FCStore notify response: server order canceled"),
        /**
         * 订单失败（异常）
         */
        PAYMENT_NOTIFY_SERVER_ORDER_FAILURE(205, "FCStore notify response: server order failed"),
        /**
         * notify时获取订单状态失败
         */
        PAYMENT_NOTIFY_SERVER_ORDER_UNKNOWN(206, "FCStore notify response: server order query failed"),
        /**
         * 订单超时
         */
        PAYMENT_NOTIFY_SERVER_ORDER_TIMEOUT(207, "FC-Store notify response: server order timed out"),
        /**
         * 订单错误
         */
        PAYMENT_NOTIFY_SERVER_ORDER_ERROR(208, "FCStore notify response: server order error"),
        /**
         * 创建订单时失败
         */
        PAYMENT_CREATE_ORDER_ERROR(209, "Create order error"),

        /**
         * 未定义code，视为失败
         */
        PAYMENT_NOTIFY_UNKNOWN_STATUS(298, "FCStore notify response: unknown status code (Consider to be failed)"),
        /**
         * notify 返回错误，视为失败
         */
        PAYMENT_NOTIFY_ERROR(299, "FCStore notify onError response (Consider to be failed)"),

        /**
         * 网络错误
         *
         */
        NETWORK_ERROR(903,"Network error"),

        /**
         * The semicolon ends the constant list; the trailing comma before it lets a new constant
         * be added on its own line without editing the previous one.
         */
        ;

        /**
         * Set once by the constructor; each enum constant is a single shared instance, so every
         * FCStoreError referencing the same constant sees the same code and message.
         */
        private int code;
        private String errorMsg;

        DErrorType(int code, String errorMsg) {
            this.code = code;
            this.errorMsg = errorMsg;
        }

        /**
         * Returns the code field; the DErrorType-only constructor of FCStoreError copies its
         * errorCode from here.
         */
        public int getErrorCode() {
            return code;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

    }
}
