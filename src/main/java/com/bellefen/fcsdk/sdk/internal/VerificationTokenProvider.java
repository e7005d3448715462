/*
 * Supplies the verification token to store code by computing it from CommonCapabilities. Any
 * exception is logged and null is returned instead of being thrown, so callers must handle a null
 * token.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreInterface;

public final class VerificationTokenProvider implements StoreInterface.VerificationTokenInterface {
    @Override
    public final String getVerificationToken() {
        String verificationToken = null;
        try {
            verificationToken = VerificationTokenHelper.getVerificationToken(CommonCapabilities.getInstance());
        } catch (Exception e) {
            ErrorLogger2.logError(e, new StringBuilder("Failed to get verification token: "));
        }
        return verificationToken;
    }
}
