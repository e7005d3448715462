/*
 * Carries the state, activity and module config needed to go on after the age question, handing
 * them either to startInit or, by way of itself, to the consent dialog's result handler.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.UnderageHelper;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.ModuleConfigEntity;

/**
 * Answer of the underage dialog. An adult goes on with init; an underage user must first agree to
 * data collection, which ConsentResultHandler handles.
 */
public final class ConsentDialogHolder {
    public final AgeLimitState owner;
    public final Activity activity;
    public final ModuleConfigEntity callback;

    public ConsentDialogHolder(AgeLimitState owner, Activity activity, ModuleConfigEntity callback) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * underage is true for a minor; only the adult branch saves a status here, as false.
     */
    public void handleConsent(boolean underage) {
        if (underage) {
            FCLog.i("The user is under-aged.");
            EventTracker.getInstance().logRestricted(LogEvent.ADULTS_NO);
            new DataCollectingConfirmDialog(activity, new ConsentResultHandler(this)).show();
            // GUARDIAN_INIT is logged right after show() returns, not when the user answers.
            EventTracker.getInstance().logRestricted(LogEvent.GUARDIAN_INIT);
        } else {
            FCLog.d("The user is an adult.");
            EventTracker.getInstance().logRestricted(LogEvent.ADULTS_YES);
            UnderageHelper.saveUnderageStatus(activity, false);
            // Init resumes with the same owner and config that were given at construction.
            AgeLimitState.startInit(owner, activity, callback);
        }
    }
}
