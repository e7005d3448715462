/*
 * Checks the SDK's error-code lookup and the text form of an error. find maps a number to its code
 * and falls back to UNKNOWN_ERROR for numbers it does not know, in both the SDK and the common
 * code sets. Every common code must have an SDK code with the same name at the same number.
 */
package com.bellefen.fcsdk.sdk;

import static org.junit.Assert.assertEquals;

import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.domain.model.InternalError;

import org.junit.Test;

/**
 * The error codes the SDK hands the game, and how an error reads.
 */
public class FCSDKErrorTest {

    @Test
    public void codesAreFoundByNumberAndUnknownNumbersGiveUnknownError() {
        assertEquals(FCSDKErrorCode.PURCHASE_PENDING, FCSDKErrorCode.find(303));
        assertEquals(FCSDKErrorCode.REQUEST_LIMITED, FCSDKErrorCode.find(599));
        assertEquals(FCSDKErrorCode.UNKNOWN_ERROR, FCSDKErrorCode.find(999));
        assertEquals(FCCommonErrorCode.UNKNOWN_ERROR, FCCommonErrorCode.find(-1));
    }

    @Test
    public void commonCodesMapToTheSdkCodeOfTheSameName() {
        // The adapters turn a common error into an SDK error by its number.
        for (FCCommonErrorCode code : FCCommonErrorCode.values()) {
            // A new common code without a matching SDK code fails here, either through a different
            // name or by falling through to UNKNOWN_ERROR.
            assertEquals(code.name(), FCSDKErrorCode.find(code.getErrorCode()).name());
        }
    }

    @Test
    public void errorTextShowsCodeMessageAndInternalError() {
        // An anonymous subclass with an instance initializer sets the fields directly, so they
        // must be visible to subclasses in this package.
        FCSDKError error = new FCSDKError() {
            {
                errorCode = FCSDKErrorCode.SERVER_ERROR;
                errorMessage = "bad token";
                internalError = new InternalError("1403", "token expired", 403);
            }
        };
        // getErrorCode gives the code's number, 2 for SERVER_ERROR.
        assertEquals(2, error.getErrorCode());
        // The text is the number, a colon and the message, then " Internal error: " followed by
        // the internal error's own toString.
        assertEquals("2:bad token Internal error: InternalError{errorCode='1403', errorMessage='token expired', httpErrorCode=403}",
                error.toString());
    }
}
