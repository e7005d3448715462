/*
 * Implements the direct acceleration syncer by handing both setup and session creation to d and
 * returning its integer results unchanged.
 */
package com.tencent.mna.accelerator.direct;

import com.tencent.mna.base.jni.d;
import com.tencent.mna.common.Params;
import com.tencent.mna.core.sync.AcceleratorSyncer;

/**
 * 直接加速实现.
 *
 */

public class DirectAccelerator implements AcceleratorSyncer {

    @Override
    public int setup() {
        return d.a();
    }

    @Override
    public int createSession(int timeout) {
        return d.a(Params.directTimeout);
    }
}
