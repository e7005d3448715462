package com.bellefen.fcsdk.sdk.common.domain.model;

/**
 * The detail behind an SDK error: the server's own code and message, and the HTTP status when the
 * error came from an HTTP reply (0 otherwise).
 */
public class InternalError {
    private final String errorCode;
    private final String errorMessage;
    private final int httpErrorCode;

    public InternalError(String errorCode, String errorMessage) {
        this(errorCode, errorMessage, 0);
    }

    public InternalError(String errorCode, String errorMessage, int httpErrorCode) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.httpErrorCode = httpErrorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    @Override
    public String toString() {
        return "InternalError{errorCode='" + errorCode + "', errorMessage='" + errorMessage
                + "', httpErrorCode=" + httpErrorCode + '}';
    }
}
