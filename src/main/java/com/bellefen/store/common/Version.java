package com.bellefen.store.common;

/**
 * SDK版本
 *
 */
public class Version {

    /**
     * FCStore SDK 版本号
     */
    public static final String SDK_VERSION = "RC10.0.6";
}
