/*
 * Presents a request for an activation code and passes the user's answer to a two-argument
 * callback. The code can be collected with the SDK's default dialog through showDefaultDialog, or
 * with the host's own UI, which then calls proceed or cancel itself. Both paths end in the same
 * callback, where the second argument tells a cancellation apart from a given code.
 */
package com.obtarel.lcx.sdk;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.internal.core.extras.activation.ActivationCodeProvider;

public class LCXActivation {
    private final String title;
    private final String content;
    private final FunctionalCallback2<String, Boolean> callback;

    public LCXActivation(String title, String content, FunctionalCallback2<String, Boolean> callback) {
        this.title = title;
        this.content = content;
        this.callback = callback;
    }

    /**
     * The dialog result goes through proceed or cancel, so the default UI and a custom UI reach
     * the callback in the same way.
     */
    public void showDefaultDialog(final Activity activity) {
        ActivationCodeProvider.getInstance().showActivationCodeDialog(activity, title, content,
                new ActivationCodeProvider.ActivationCodeProviderCallback() {
                    @Override
                    public void onSuccess(String activationCode) {
                        LCXActivation.this.proceed(activationCode);
                    }

                    @Override
                    public void onCancel() {
                        LCXActivation.this.cancel();
                    }
                });
    }

    public String getContent() {
        return this.content;
    }

    public void proceed(String data) {
        if (null != this.callback) {
            // A false second argument marks a supplied code, and the code is passed on as given,
            // with no check.
            this.callback.onComplete(data, false);
        }
    }

    public void cancel() {
        if (null != this.callback) {
            // Cancellation is reported as a null code with true, so receivers should test the flag
            // rather than the string.
            this.callback.onComplete(null, true);
        }
    }
}
