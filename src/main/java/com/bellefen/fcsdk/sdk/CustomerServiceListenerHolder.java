/*
 * Wraps a customer-service listener in an immutable holder so it can be passed along as a single
 * final reference.
 */
package com.bellefen.fcsdk.sdk;

public final class CustomerServiceListenerHolder {

    public final FCSDK.CustomerServiceListener listener;

    public CustomerServiceListenerHolder(FCSDK.CustomerServiceListener listener) {
        this.listener = listener;
    }
}
