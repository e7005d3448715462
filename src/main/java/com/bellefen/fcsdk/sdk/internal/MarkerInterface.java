package com.bellefen.fcsdk.sdk.internal;

/**
 * 标识接口
 */
public interface MarkerInterface {

}
