// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. There is no Facebook app
// here: no content can be shown, and a dialog shown anyway ends at once, on the main thread,
// with an error to its callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        if (callback != null) {
            FacebookException error = new FacebookException("Facebook is not installed");
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(error));
        }
    }
}
