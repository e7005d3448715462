package com.bellefen.fcsdk.sdk.internal;

/**
 * Type of the value the two unused holders keep; it has no members.
 */
public final class ConfigEntity {
}
