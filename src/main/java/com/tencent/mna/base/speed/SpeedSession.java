/*
 * Keeps a handle, an IP converted to an int key, and a mode, and passes them to c's calls on each
 * probe. A counter shared by all instances gives every probe a new increasing request id, starting
 * at 1.
 */
package com.tencent.mna.base.speed;

import com.tencent.mna.base.jni.c;
import com.tencent.mna.base.util.IpUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Speed会话，用于执行测速动作。
 *
 */

public class SpeedSession {
    private static final AtomicInteger requestCounter = new AtomicInteger(0);
    private int handle;
    private int sessionKey;
    private int mode;

    public SpeedSession(int handle, String ip, int mode) {
        this.handle = handle;
        this.sessionKey = IpUtils.ipToInt(ip);
        this.mode = mode;
    }

    public int probe(int timeout) {
        return c.a(handle, sessionKey, mode, requestCounter.incrementAndGet(), "A", timeout);
    }

    public int probeHost(int timeout, String host) {
        return c.b(handle, sessionKey, mode, requestCounter.incrementAndGet(), host, timeout);
    }

    public void release() {
        c.c(handle);
    }
}
