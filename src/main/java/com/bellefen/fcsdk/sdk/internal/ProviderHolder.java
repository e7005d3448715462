/*
 * Holds a single ApkUpdater reference in a final field.
 */
package com.bellefen.fcsdk.sdk.internal;

public final class ProviderHolder {

    public final ApkUpdater provider;

    public ProviderHolder(ApkUpdater provider) {
        this.provider = provider;
    }

}
