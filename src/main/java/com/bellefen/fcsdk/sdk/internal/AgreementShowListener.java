/*
 * When the dialog it is attached to is shown, records a restricted AGREEMENT_INIT log and a game
 * event with the GAME_EVENT_AGREEMENT_DISPLAY action and no extra data.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.DialogInterface;

import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

public final class AgreementShowListener implements DialogInterface.OnShowListener {
    
    public final WebViewDialog listener;
    
    public AgreementShowListener(WebViewDialog listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        EventTracker.getInstance().logRestricted(LogEvent.AGREEMENT_INIT);
        EventTracker.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_DISPLAY.getAction(), null);
    }
}
