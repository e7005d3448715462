/*
 * Concrete SDK error that fills the inherited code and message and, in the three-argument form,
 * the underlying internal error; the two-argument form does not set internalError.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.FCSDKErrorCode;
import com.bellefen.fcsdk.sdk.common.domain.model.InternalError;

public final
class InternalSDKError extends FCSDKError {
	
	public InternalSDKError(FCSDKErrorCode code, String message) {
		this.errorCode    = code;
		this.errorMessage = message;
	}
	
	public InternalSDKError(FCSDKErrorCode code, String message, InternalError internalError) {
		this.errorCode    = code;
		this.errorMessage = message;
		this.internalError = internalError;
	}
}
