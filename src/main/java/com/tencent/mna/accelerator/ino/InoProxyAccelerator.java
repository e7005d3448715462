/*
 * Configures one proxy from ProxyConfig and opens sessions through it. setup validates the address
 * and passes it to b.a in the server slots with the proxy slots zeroed; on invalid config it keeps
 * the previous values, skips b.a and returns -1. createSession calls b.a with the caller's handle,
 * this instance's sequence and a fixed 500 timeout.
 */
package com.tencent.mna.accelerator.ino;

import com.tencent.mna.base.config.ProxyConfig;
import com.tencent.mna.base.jni.b;
import com.tencent.mna.base.util.IpUtils;
import com.tencent.mna.core.sync.AcceleratorSyncer;

/**
 * 使用代理加速。
 *
 */

public class InoProxyAccelerator implements AcceleratorSyncer {
    private String proxyIp = "0.0.0.0";
    private int proxyPort = 0;
    private int sequence = 0;
    private int timeout = 500;

    @Override
    public int setup() {
        String proxyIp = ProxyConfig.getProxyIp();
        int proxyPort = ProxyConfig.getProxyPort();
        boolean isParaOk = proxyPort > 0 && IpUtils.isValidIp(proxyIp);
        if (isParaOk) {
            this.proxyIp = proxyIp;
            this.proxyPort = proxyPort;
            //设置ino代理ip和端口
            b.a("0.0.0.0", 0, "0.0.0.0", 0, proxyIp, proxyPort, 0);
        }

        return isParaOk ? 0 : -1;
    }

    @Override
    public int createSession(int handle) {
        // The pre-increment makes the first session use sequence 1, the next 2, and so on.
        int sessionHandler = b.a(handle, ++sequence, timeout);
        return sessionHandler;
    }
}
