package com.bellefen.fcsdk.sdk.common.domain.callback;

/**
 * A one-value completion callback.
 */
public interface FunctionalCallback<T> {
    void onComplete(T result);
}
