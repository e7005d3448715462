/*
 * Callback that receives one or more selected RealNameResult values.
 */
package com.bellefen.fcsdk.sdk.internal;

public interface SelectionListener {
    void onSelected(RealNameResult... selected);
}
