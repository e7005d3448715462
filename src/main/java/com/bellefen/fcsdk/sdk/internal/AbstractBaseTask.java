/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.bellefen.fcsdk.sdk.internal;

public abstract class AbstractBaseTask {
}
