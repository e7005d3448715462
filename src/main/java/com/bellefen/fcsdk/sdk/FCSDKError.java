package com.bellefen.fcsdk.sdk;

public class FCSDKError {
    protected FCSDKErrorCode errorCode;

    protected com.bellefen.fcsdk.sdk.common.domain.model.InternalError internalError;

    protected String errorMessage;

    protected FCSDKError() {
    }

    /**
     * Requires errorCode to be set; a null code throws NullPointerException.
     */
    public int getErrorCode() {
        return this.errorCode.getErrorCode();
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public com.bellefen.fcsdk.sdk.common.domain.model.InternalError getInternalError() {
        return this.internalError;
    }

    /**
     * Produces, for example, "4:bad input Internal error: ...". With no code the prefix is left
     * out, and a null message prints as "null".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (null != this.errorCode) {
            sb.append(this.errorCode.getErrorCode()).append(":");
        }

        sb.append(this.errorMessage);
        if (this.internalError != null) {
            sb.append(" Internal error: ").append(this.internalError.toString());
        }

        return sb.toString();
    }
}
