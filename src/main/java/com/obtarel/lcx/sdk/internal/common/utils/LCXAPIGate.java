package com.obtarel.lcx.sdk.internal.common.utils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;

import java.util.concurrent.atomic.AtomicInteger;

public final class LCXAPIGate {

    private static final int FLAG_ACQUIRED = 1;
    private static final int FLAG_RELEASED = 0;

    private static LCXAPIGate purchaseGate;

    private final String message;
    private final AtomicInteger processingFlag;

    private LCXAPIGate(String message) {
        this.message = message;
        processingFlag = new AtomicInteger(FLAG_RELEASED);
    }

    /**
     * Synchronized purchase gate instance.
     *
     * @return the instance
     */
    public static synchronized LCXAPIGate purchaseFuncGate() {
        if(purchaseGate == null) {
            purchaseGate = new LCXAPIGate("purchase is in progress");
        }

        return purchaseGate;
    }

    /**
     * If API is callable, check the current state of processingFlag and return an error, and
     * protect API not to be called more than once at the same time.
     */
    public LCXError verifyAPIIsCallable() {
        if (!DataContainer.getInstance().isSDKInitialized()) return LCXErrorImpl.uninitializedError();

        boolean ok = processingFlag.compareAndSet(FLAG_RELEASED, FLAG_ACQUIRED);
        if (!ok) {
            return LCXErrorImpl.systemError(message);
        }
        return null;
    }

    /** Re(set) processingFlag to FLAG_RELEASED. */
    public void release() {
        processingFlag.set(FLAG_RELEASED);
    }
}
