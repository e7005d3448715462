package com.bellefen.fcsdk.sdk;

/**
 * Handed to EventHandler.onInitComplete once init has finished (including its announcement and
 * update steps). proceed continues the start-up: after initAndSignIn it signs in; after a plain
 * init the game signs in itself, so proceed does nothing.
 */
public class FCSDKInitializer {

    private final boolean onlyInitialize;

    public FCSDKInitializer(boolean onlyInitialize) {
        this.onlyInitialize = onlyInitialize;
    }

    public void proceed() {
        if (!onlyInitialize) {
            FCSDK.lifecycleSignIn();
        }
    }
}
