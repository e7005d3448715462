package com.bellefen.fcsdk.sdk.internal;

/**
 * Answer of the account-cancellation check: true when the user goes on cancelling the account.
 */
public interface AccountCancellationListener {
    void onResult(boolean cancelled);
}
