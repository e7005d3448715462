/*
 * Concrete SDK error. The constructors fill the code, message and optional internal-error fields
 * inherited from the base class, and the static helpers build the two common cases: a system error
 * and an uninitialized-SDK error.
 */
package com.obtarel.lcx.sdk.internal.core;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.domain.model.InternalError;

public class LCXErrorImpl extends LCXError {

    /**
     * Leaves the internal error unset. Use the three-argument form when a lower-level cause must
     * travel with the code and message.
     */
    public LCXErrorImpl(LCXErrorCode errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public LCXErrorImpl(LCXErrorCode errorCode, String errorMessage, InternalError internalError) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.internalError = internalError;
    }

    public static LCXError systemError(String msg) {
        return new LCXErrorImpl(LCXErrorCode.SYSTEM_ERROR, msg);
    }

    public static LCXError uninitializedError() {
        return new LCXErrorImpl(LCXErrorCode.INITIALIZATION_ERROR,"LCXSDK is not fully initialized. Call LCXSDK.init first.");
    }
}
