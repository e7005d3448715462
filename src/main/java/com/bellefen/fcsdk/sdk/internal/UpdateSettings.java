package com.bellefen.fcsdk.sdk.internal;

/**
 * Whether a skippable store-page update is downloaded without asking. Off unless set.
 */
public abstract class UpdateSettings {
    public static boolean silentUpdate;
}
