/*
 * Holds an activation prompt's title and content and reports the user's choice through one
 * callback. proceed passes the entered code with a cancel flag of false, and cancel passes null
 * with true.
 */
package com.bellefen.fcsdk.sdk;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.internal.ActivationHolder;
import com.bellefen.fcsdk.sdk.internal.ShowMessageRunnable;

public class FCSDKActivation {

    private final String title;
    private final String content;
    private final FunctionalCallback2<String, Boolean> callback;

    public FCSDKActivation(String title, String content, FunctionalCallback2<String, Boolean> callback) {
        this.title =  title;
        this.content =  content;
        this.callback = callback;
    }

    public void cancel() {
        // With a null callback, cancel and proceed both do nothing.
        if (callback != null) {
            callback.onComplete(null, true);
        }
    }

    public String getContent() {
        return content;
    }

    public void proceed(String code) {
        if (callback != null) {
            callback.onComplete(code, false);
        }
    }

    public void showDefaultDialog(Activity activity) {
        // The dialog is posted to the activity's UI thread, so this may be called from any thread;
        // the ActivationHolder wraps this activation for the dialog.
        activity.runOnUiThread(new ShowMessageRunnable(activity, new ActivationHolder(this), title, content));
    }
}
