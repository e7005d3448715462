/*
 * Maps numeric real-name verification error codes to fixed message strings, each constant pairing
 * one code with one text.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

public enum RealNameErrorType {
    IDENTITY_INFO_BOUND(9991000, "认证失败，用户已绑定"),
    IDENTITY_INFO_INCORRECT(9991001, "提交失败，请输入正确的身份信息"),
    IDENTITY_INFO_NOT_EXIST(9991002, "认证失败，该身份信息不存在"),
    AUTH_ERROR(9991003, "认证失败，请输入正确的身份信息"),
    AUTH_COUNT_LIMIT(9991004, "认证失败，请输入正确的身份信息"),
    GAME_NOT_EXIST(9991005, "认证失败，游戏不存在"),
    IDENTITY_INFO_ERROR(9991006, "认证失败，身份信息错误"),
    AUTH_SCOPE_LIMITED(9991007, "认证失败，认证范围受限");


    private final int errorCode;
    /**
     * Holds the literal message text given with each constant, which getStringResName() returns
     * unchanged.
     */
    private final String stringResName;

    RealNameErrorType(int errorCode, String stringResName){
        this.errorCode = errorCode;
        this.stringResName = stringResName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getStringResName() {
        return stringResName;
    }

    /**
     * Linear scan over the constants; 9991004 gives AUTH_COUNT_LIMIT, and a code no constant
     * carries, such as 0, gives null, so callers must handle null.
     */
    public static RealNameErrorType find(int code) {
        RealNameErrorType[] errorTypes = RealNameErrorType.values();
        for(RealNameErrorType errorType : errorTypes) {
            if(errorType.errorCode == code) {
                return errorType;
            }
        }
        return null;
    }
}
