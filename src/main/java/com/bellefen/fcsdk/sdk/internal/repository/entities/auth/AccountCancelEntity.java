package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * Account-cancellation state: the time (seconds) the cancellation was applied for, or 0.
 */
public class AccountCancelEntity {
    private long applyTime;

    public long getApplyTime() {
        return applyTime;
    }
}
