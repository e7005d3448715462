/*
 * Wraps a single FCSDKActivation in a final field so it can be passed around as one object.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKActivation;

public final class ActivationHolder {
    public final FCSDKActivation activation;

    public ActivationHolder(FCSDKActivation activation) {
        this.activation = activation;
    }
}
