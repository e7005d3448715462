/*
 * Turns an LCXCommonError into the public LCXError. It looks up the LCXErrorCode from the common
 * error's code value and carries over its message and internal error.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;

public class LCXErrorFactory {
  public static LCXError fromCommonError(LCXCommonError lcxCommonError) {
    LCXErrorCode errorCode = LCXErrorCode.find(lcxCommonError.errorCode.getErrorCode());
    return new LCXErrorImpl(errorCode, lcxCommonError.errorMessage, lcxCommonError.internalError);
  }
}
