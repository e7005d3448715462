package com.bellefen.store.common.async;

/**
 * A job whose result is handed to a {@link Callback} when it is started.
 */
public class AsyncJob<T> {
    private final T mValue;

    private AsyncJob(T value) {
        mValue = value;
    }

    /**
     * A job that yields the given value.
     */
    public static <T> AsyncJob<T> wrapper(T value) {
        return new AsyncJob<>(value);
    }

    /**
     * Hands the value to callback.onResult; an exception thrown there goes to callback.onError.
     */
    public void start(Callback<T> callback) {
        try {
            callback.onResult(mValue);
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
