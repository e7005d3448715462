/*
 * Replaces AgeLimitState's startup steps with fake results taken from a debug config object. Each
 * overridden step reads its entry from config; if one exists and the debug tool flag in
 * LocalStorage is on, it logs the entry and reports a fake result to the event handler. Otherwise
 * it falls back to the parent step, or for the post-login announcement to dispatching Task2. The
 * announcement texts are fixed test strings, and only the code field decides whether they can be
 * skipped.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKAnnouncement;
import com.bellefen.fcsdk.sdk.FCSDKUpdater;
import com.bellefen.fcsdk.sdk.common.FCLog;

import org.json.JSONObject;

/** Startup flow whose steps can be replaced by debug tool results. */
public final class StartupFlow extends AgeLimitState {

    public final Activity activity;
    public final JSONObject config;

    public StartupFlow(Activity activity, JSONObject config) {
        super(activity);
        this.activity = activity;
        this.config = config;
    }

    @Override
    public final void checkInit(boolean forceUpdate) {
        // Config is read before the debug flag is checked; a debug result goes to onInitComplete
        // in place of the real init.
        InternalSDKError debugResult = DebugFeatureUtil.nextDebugResult(config, "init");
        if (debugResult != null && DebugFeature.isDebugFeatureEnabled()) {
            FCLog.d("debug init: " + debugResult);
            EventHandlerProxy.instance.onInitComplete(debugResult, null);
        } else {
            super.checkInit(forceUpdate);
        }
    }

    @Override
    public final boolean handlePreAnnouncement() {
        JSONObject item = DebugFeatureUtil.popFirstElement(config, "preAnn");
        if (item != null && DebugFeature.isDebugFeatureEnabled()) {
            FCLog.d("debug preAnnouncement: " + item);
            // Code 0, or no code since optInt then returns 0, makes the announcement skippable;
            // code 1 makes it mandatory.
            boolean canSkip = item.optInt("code") == 0;
            FCSDKAnnouncement announcement = new FCSDKAnnouncement();
            announcement.setTitle("登录前公告");
            announcement.setContent("测试登录前公告内容");
            announcement.setCanSkip(canSkip);
            announcement.setPreAnnouncement(true);
            FCSDK.EventHandler handler = EventHandlerProxy.instance.handler;
            if (handler != null) {
                handler.onAnnouncement(announcement);
            }
            // True is returned even when no event handler is set, in which case the announcement
            // reaches no one.
            return true;
        } else {
            return super.handlePreAnnouncement();
        }
    }

    @Override
    public final boolean handleUpdate() {
        // Consumes the event
        JSONObject item = config.optJSONObject("update");
        // The update entry is cleared before the flag check, so it is discarded even when the
        // debug tool is off and the parent step runs.
        DebugFeatureUtil.saveFeatureArray(config, "update", null);
        if (item != null && DebugFeature.isDebugFeatureEnabled()) {
            FCLog.d("debug update: " + item);
            // Missing fields use the opt defaults: empty strings, urlType 0 and canSkip false.
            FCSDKUpdater updater = new FCSDKUpdater(activity,
                    item.optString("downloadUrl"),
                    item.optInt("urlType"),
                    item.optString("md5"),
                    item.optString("description"),
                    item.optBoolean("canSkip"));
            FCSDK.EventHandler handler = EventHandlerProxy.instance.handler;
            if (handler != null) {
                handler.onUpdate(updater);
            }
            return true;
        } else {
            return super.handleUpdate();
        }
    }

    @Override
    public final void handlePostAnnouncement() {
        JSONObject item = DebugFeatureUtil.popFirstElement(config, "postAnn");
        if (item != null && DebugFeature.isDebugFeatureEnabled()) {
            FCLog.d("debug postAnnouncement: " + item);
            boolean canSkip = item.optInt("code") == 0;
            FCSDKAnnouncement announcement = new FCSDKAnnouncement();
            announcement.setTitle("登录后公告");
            announcement.setContent("测试登录后公告内容");
            announcement.setCanSkip(canSkip);
            announcement.setPreAnnouncement(false);
            FCSDK.EventHandler handler = EventHandlerProxy.instance.handler;
            if (handler != null) {
                handler.onAnnouncement(announcement);
            }
        } else {
            // With no debug entry the flow goes on by dispatching Task2 instead of calling the
            // parent method.
            TaskDispatcher.getInstance().dispatch(new Task2());
        }
    }

}
