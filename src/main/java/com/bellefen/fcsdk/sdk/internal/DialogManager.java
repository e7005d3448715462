package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;

/**
 * Single shared instance that creates one dialog and reuses it for every request.
 */
public class ActivationCodeProvider {

    private static final ActivationCodeProvider instance = new ActivationCodeProvider();
    private ActivationCodeDialog activationCodeDialog;

    private ActivationCodeProvider(){}

    public static ActivationCodeProvider getInstance() {
        return instance;
    }

    public void showActivationCodeDialog(final Activity activity, String title, final String content, final ActivationCodeProviderCallback callback) {
        // Callers may be on any thread. Creating and showing the dialog is posted to the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built only once, with the first activity passed in. Later calls
                // with a different activity still reuse that same dialog.
                if (null == activationCodeDialog) {
                    activationCodeDialog = new ActivationCodeDialog(activity);
                }

                // The callback is replaced on each call, so only the latest caller hears the
                // result.
                activationCodeDialog.setOnActivationCodeCallback(new ActivationCodeDialog.OnActivationCodeCallback() {
                    @Override
                    public void onComplete(String activationCode) {
                        if (null != callback) {
                            callback.onSuccess(activationCode);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (null != callback) {
                            callback.onCancel();
                        }
                    }
                });
                activationCodeDialog.update(title, content);
                activationCodeDialog.show();
            }
        });
    }

    public interface ActivationCodeProviderCallback {
        void onSuccess(String activationCode);
        void onCancel();
    }

}
