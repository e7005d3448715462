/*
 * Computes a value once, on the first get, using double-checked locking on a volatile field. The
 * NO_INIT sentinel marks the unset state, so a null result is cached as well.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

public abstract class Lazy<T> {
    private static final Object NO_INIT = new Object();

    private volatile T object = (T) NO_INIT;

    public T get() {
        T result = object;
        if (result == NO_INIT) {
            synchronized (this) {
                result = object;
                if (result == NO_INIT) {
                    result = initialize();
                    object = result;
                }
            }
        }
        return result;
    }

    protected abstract T initialize();
}
