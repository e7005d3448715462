package com.tencent.mna.accelerator;

import com.tencent.mna.accelerator.direct.DirectProvider;
import com.tencent.mna.accelerator.ino.InoAcceleratorProvider;
import com.tencent.mna.accelerator.proxy.ProxyProvider;
import com.tencent.mna.base.util.Logger;
import com.tencent.mna.core.accel.Accelerator;
import com.tencent.mna.core.sync.AcceleratorSyncer;

/**
 * 加速提供者工厂类，根据{@link #createAccelerator(int)}返回{@link Accelerator}接口实例。
 *
 */

public class AcceleratorFactory {
    /**
     * 创建{@link Accelerator}实例。
     * @param type 加速方式类型：1 ino，2 直接，3 代理
     * @return {@link Accelerator} 加速接口实例，类型未知时为null
     */
    public static Accelerator createAccelerator(int type) {
        // Each call builds a fresh provider, so an accelerator and a syncer of the same type never
        // share a provider instance.
        Logger.debug("createAccelerator type:" + type);
        switch (type) {
            case 1://使用ino智调
                return new InoAcceleratorProvider().createAccelerator();
            case 2://直接加速
                return new DirectProvider().createAccelerator();
            case 3://使用代理加速
                return new ProxyProvider().createAccelerator();
            // Any type other than 1, 2 or 3 gives null, so callers must check the result.
            default: return null;
        }
    }

    /**
     * 创建{@link AcceleratorSyncer}同步加速器的实例。
     * @param type 加速方式类型：1 ino，2 直接，3 代理
     * @return {@link AcceleratorSyncer} 加速器同步接口，类型未知时为null
     */
    public static AcceleratorSyncer createSyncer(int type) {
        // Same type codes as createAccelerator, but nothing is logged here.
        switch (type) {
            case 1://使用ino智调
                return new InoAcceleratorProvider().createSyncer();
            case 2://直接加速
                return new DirectProvider().createSyncer();
            case 3:
                return new ProxyProvider().createSyncer();
            default: return null;
        }
    }
}
