package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.AgreementModuleEntity;

/**
 * Base of the native agreement dialogs: holds the module, the resources and the result listener,
 * logs the display and handles the disagree button. The subclass decides when agreeing is allowed.
 */
public abstract class BaseDialog extends Dialog implements AgreementDialog3 {
    public final FCResources resources;

    public final AgreementModuleEntity entity;

    public BooleanResultCallback callback;

    public BaseDialog(Activity activity, AgreementModuleEntity entity, int theme) {
        super(activity, theme);
        this.resources = FCResources.getInstance(activity);
        this.entity = entity;
    }

    public String getString(String key) {
        return resources.getString(key);
    }

    /**
     * The dialog closes before the listener runs. Without a listener the answer is not logged.
     */
    public void onDisagreeClicked(View v) {
        dismiss();
        if (callback != null) {
            callback.onResult(false);
            EventTracker.getInstance().logRestricted(LogEvent.AGREEMENT_DISAGREE);
            EventTracker.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_REJECTED.getAction(), null);
        }
    }

    @Override
    public void setResultListener(BooleanResultCallback listener) {
        callback = listener;
    }

    @Override
    public void show() {
        // Display is logged every time show() is called.
        super.show();
        EventTracker.getInstance().logRestricted(LogEvent.AGREEMENT_INIT);
        EventTracker.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_DISPLAY.getAction(), null);
    }

    /**
     * No lifecycle work is done here; these exist to satisfy AgreementDialog3.
     */
    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
    }
}
