/*
 * Negotiates Ino acceleration. start takes its addresses from InoConfig, passes them to
 * setupProxy, and records the outcome as the NegotiationResult that getNegotiationResult later
 * returns. setupProxy validates the addresses, stores them in fields, then passes them to b.a.
 * Those stored fields feed the getters, the result string and the bridge's getServerIp.
 * getTrafficStats reads the traffic counters from b afresh on every call.
 */
package com.tencent.mna.accelerator.ino;

import com.tencent.mna.base.config.InoConfig;
import com.tencent.mna.base.jni.b;
import com.tencent.mna.base.util.IpUtils;
import com.tencent.mna.base.util.Logger;
import com.tencent.mna.common.Constants;
import com.tencent.mna.core.accel.Accelerator;
import com.tencent.mna.core.accel.AcceleratorBridge;
import com.tencent.mna.core.accel.TrafficStats;
import com.tencent.mna.core.accel.result.NegotiationResult;

/**
 * 使用ino加速协商的方式实现加速接口
 *
 */

public class InoAccelerator implements Accelerator {
    private String proxyIp1 = "0.0.0.0";
    private int proxyPort1 = 0;
    private String proxyIp2;
    private int proxyPort2;
    private String serverIp = "0.0.0.0";
    private int serverPort = 0;
    private int flags = 0;
    private NegotiationResult lastResult = new NegotiationResult();
    /**
     * The bridge reads serverIp when it is called, not when it is built, so it reflects the server
     * address stored by the latest setupProxy call that passed validation.
     */
    private AcceleratorBridge jniBridge = new AcceleratorBridge() {
        @Override
        public int createSession(int handle, int seq, int timeout, int ret, int flags) {
            return b.a(handle, seq, timeout, ret, flags);
        }

        @Override
        public int createSession(int pnq, int inno, int timeout) {
            return b.a(pnq, inno, timeout);
        }

        @Override
        public String getServerIp() {
            return serverIp;
        }
    };

    @Override
    public int start(String serverIp, int flags) {
        int  errCode = setupProxy(InoConfig.getProxyIp1(), InoConfig.getProxyPort1(),
                InoConfig.getProxyIp2(), InoConfig.getProxyPort2(),
                InoConfig.getServerIp(), InoConfig.getServerPort(), InoConfig.getFlags());
        lastResult = new NegotiationResult("0.0.0.0", "0.0.0.0", proxyIp1 + ";" +proxyIp2, this.serverIp, errCode, this.flags + "");
        Logger.info(String.format(Constants.LOCALE, "[N]Ino调度协商错误码:%d, proxyIp1:[%s], proxyIp2:[%s]", lastResult.errorCode, proxyIp1, proxyIp2));
        return errCode;
    }

    /**
     * 两组参数均无效时返回65002；仅服务器参数有效时仍会设置代理，但返回65001。
     */
    public int setupProxy(String proxyIp1, int proxyPort1, String proxyIp2, int proxyPort2, String serverIp, int serverPort, int flags) {
        // Only the first proxy pair and the server pair are validated; the second proxy pair is
        // stored and passed on as given.
        boolean isParam1Ok = proxyPort1 > 0 && IpUtils.isValidIp(proxyIp1);
        boolean isParam2Ok = serverPort > 0 && IpUtils.isValidIp(serverIp);

        int errCode = 0;
        if (!isParam1Ok && !isParam2Ok) {
            return 65002;
        }

        // The fields are assigned before b.a, so the getters and the bridge see the new addresses
        // even when 65001 is returned.
        this.proxyIp1 = proxyIp1;
        this.proxyPort1 = proxyPort1;
        this.proxyIp2 = proxyIp2;
        this.proxyPort2 = proxyPort2;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.flags = flags;
        errCode = b.a(proxyIp1, proxyPort1, proxyIp2, proxyPort2, serverIp, serverPort, flags);

        // When only the server pair is valid, b.a's result is discarded. For example, proxyPort1 0
        // with a valid server IP and port 8000 stores and passes every value, then returns 65001.
        if (!isParam1Ok) {
            return 65001;
        }

        return errCode;

    }

    @Override
    public int getState() {
        return b.h();
    }

    @Override
    public TrafficStats getTrafficStats() {
        TrafficStats traffic = new TrafficStats();
        traffic.sendBytes = b.a();
        traffic.recvBytes = b.b();
        traffic.sendPackets = b.c();
        traffic.recvPackets = b.d();
        traffic.lostPackets = b.e();
        traffic.totalDelay = b.f();
        traffic.delayCount = b.g();
        //除丢包数外任一项为0时返回空
        if (traffic.sendBytes == 0 || traffic.recvBytes == 0 || traffic.sendPackets == 0 || traffic.recvPackets == 0
                || traffic.totalDelay == 0 || traffic.delayCount == 0) {
            // Callers must handle null here rather than a sample with zero fields; lostPackets
            // alone may be zero.
            traffic = null;
        }

        return traffic;
    }

    @Override
    public AcceleratorBridge getBridge() {
        return jniBridge;
    }

    @Override
    public String getProxyIp() {
        // Only the first proxy address is exposed; proxyIp2 appears only in start's result string
        // and log.
        return proxyIp1;
    }

    @Override
    public int getProxyPort() {
        return proxyPort1;
    }

    @Override
    public NegotiationResult getNegotiationResult() {
        return lastResult;
    }

    @Override
    public String getName() {
        return "InoAccelerator";
    }
}
