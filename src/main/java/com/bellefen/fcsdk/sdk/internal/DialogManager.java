package com.bellefen.fcsdk.sdk.internal;

/**
 * Single shared instance that creates one dialog and reuses it for every request.
 */
public class DialogManager {

    public static final DialogManager instance = new DialogManager();

    /**
     * Built once, with the first activity, by ShowMessageRunnable; later requests reuse it.
     */
    public MessageDialog dialog;

    private DialogManager(){}

}
