package com.bellefen.fcsdk.sdk.common;

import com.bellefen.fcsdk.sdk.common.domain.model.InternalError;

/**
 * An error as the common layer and its providers report it. The SDK turns it into an FCSDKError
 * with the same code number, message and internal error.
 */
public class FCCommonError {
    public FCCommonErrorCode errorCode;
    public String errorMessage;
    /**
     * The server's or the HTTP layer's own detail, when there is one.
     */
    public InternalError internalError;

    public FCCommonError(FCCommonErrorCode errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return (errorCode == null ? "" : errorCode.getErrorCode() + ":") + errorMessage
                + (internalError == null ? "" : " Internal error: " + internalError);
    }
}
