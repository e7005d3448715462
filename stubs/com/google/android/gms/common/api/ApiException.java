// Stand-in for Google Play services' com.google.android.gms.common.api.ApiException: a failed
// call with its status code (4 sign-in required, 12500 sign-in failed, 12501 cancelled).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /** The status codes the other stand-ins answer with. */
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_FAILED = 12500;

    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": Google Play services are not available");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
