package com.bellefen.fcsdk.sdk.common.domain.callback;

/**
 * A two-value completion callback, usually (error, result) or (result, error).
 */
public interface FunctionalCallback2<T, U> {
    void onComplete(T first, U second);
}
