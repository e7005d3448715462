package com.bellefen.fcsdk.sdk;

/**
 * Codes are grouped by range: single digits are general, 1xx initialization, 2xx sign-in, 3xx
 * purchase. Keep the numbers unique, because find returns the first match.
 */
public enum FCSDKErrorCode {
    UNKNOWN_ERROR(0),
    SYSTEM_ERROR(1),
    SERVER_ERROR(2),
    NETWORK_ERROR(3),
    INVALID_ARGUMENT(4),
    SIGN_IN_REQUIRED(5),
    USER_CANCEL(6),
    TOTP_FAILED(7),
    RISK_ERROR(8),
    INITIALIZATION_ERROR(101),
    INITIALIZATION_ERROR_CONFIG_NOT_EXIST(102),
    INITIALIZATION_REPEATED_ERROR(103),
    SIGN_IN_ERROR(201),
    REAL_NAME_REQUIRED(202),
    USER_SIGN_IN_FROM_DIFFERENT_LOCATION(203),
    USER_TEMPORARILY_BANNED(204),
    USER_PERMANENTLY_BANNED(205),
    USER_ALREADY_SIGNED_IN(206),
    PURCHASE_ERROR(301),
    PURCHASE_IN_PROGRESS(302),
    PURCHASE_PENDING(303),
    PURCHASE_CHANNEL_CLOSED(304),
    PURCHASE_REACHED_LIMIT(305),
    PURCHASE_UNSAFE(306),
    PURCHASE_MINORITY_NOT_BIND(307),
    PURCHASE_MINORITY_LIMIT(308),
    // The server's code for a receipt it judged invalid (a risk case).
    PURCHASE_RECEIPT_INVALID(309),
    REQUEST_LIMITED(599);

    private final int errorCode;

    private FCSDKErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Linear scan of all values. Any unlisted number, such as 999, maps to UNKNOWN_ERROR, the same
     * result as 0.
     */
    public static FCSDKErrorCode find(int errorCode) {
        FCSDKErrorCode[] lcxErrorCodes = values();
        FCSDKErrorCode[] codes = lcxErrorCodes;
        int length = lcxErrorCodes.length;

        for(int i = 0; i < length; ++i) {
            FCSDKErrorCode lcxErrorCode = codes[i];
            if (lcxErrorCode.errorCode == errorCode) {
                return lcxErrorCode;
            }
        }

        return UNKNOWN_ERROR;
    }
}
