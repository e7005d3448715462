/*
 * Keeps two MinorityTextEntity values in static fields, shared across the process. Being abstract,
 * the class is not instantiated directly.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.internal.repository.entities.init.MinorityTextEntity;

public abstract class MinorityTextHolder {
    public static MinorityTextEntity minorityTextEntity;
    public static MinorityTextEntity minorityTextBackup;
}
