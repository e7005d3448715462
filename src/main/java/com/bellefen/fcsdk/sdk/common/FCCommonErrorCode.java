package com.bellefen.fcsdk.sdk.common;

/**
 * Later codes are chained from earlier ones: 101, 201, 204, 205, 301, 305 to 308, then 599.
 * Changing one base shifts every code derived from it.
 */
public enum FCCommonErrorCode {
    UNKNOWN_ERROR(0),
    SYSTEM_ERROR(1),
    SERVER_ERROR(2),
    NETWORK_ERROR(3),
    //无效参数
    INVALID_ARGUMENT(4),
    //需要登录
    SIGN_IN_REQUIRED(5),
    //用户取消
    USER_CANCEL(6),
    //验证失败
    TOTP_FAILED(7),
    //风控错误
    RISK_ERROR(8),


    //初始化失败
    INITIALIZATION_ERROR(101),
    //登录失败
    SIGN_IN_ERROR(INITIALIZATION_ERROR.getErrorCode() + 100),
    //用户临时封禁
    USER_TEMPORARILY_BANNED(SIGN_IN_ERROR.getErrorCode() + 3),
    //用户永远封禁
    USER_PERMANENTLY_BANNED(USER_TEMPORARILY_BANNED.getErrorCode() + 1),

    //购买错误，
    PURCHASE_ERROR(SIGN_IN_ERROR.getErrorCode() + 100),
    //购买达到限制
    PURCHASE_REACHED_LIMIT(PURCHASE_ERROR.getErrorCode() + 4),
    //用户购买是否安全
    PURCHASE_UNSAFE(PURCHASE_ERROR.getErrorCode() + 5),
    //是否未绑定未成年模式
    PURCHASE_MINORITY_NOT_BIND(PURCHASE_ERROR.getErrorCode() + 6),
    //用户消费上限
    PURCHASE_MINORITY_LIMIT(PURCHASE_ERROR.getErrorCode() + 7),

    //请求受限
    REQUEST_LIMITED(PURCHASE_MINORITY_LIMIT.getErrorCode() + 291)
    ;

    private final int errorCode;

    FCCommonErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * A linear scan in declaration order. Unmatched codes map to UNKNOWN_ERROR (0), and if two
     * constants shared a code the first declared would win.
     */
    public static FCCommonErrorCode find(int errorCode) {
        FCCommonErrorCode[] lcxCommonErrorCodes = FCCommonErrorCode.values();
        for (FCCommonErrorCode lcxErrorCode : lcxCommonErrorCodes) {
            if (lcxErrorCode.errorCode == errorCode) {
                return lcxErrorCode;
            }
        }
        return UNKNOWN_ERROR;
    }
}
