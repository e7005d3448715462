/*
 * Shares an image or a link to Facebook through the Facebook SDK share dialog and reports the
 * outcome to a two-argument callback, either an error or a success message. init starts the SDK.
 * share lazily builds one callback manager and a dialog bound to the calling activity, stores the
 * caller's callback, then routes by content type to the image or link helper, which builds the
 * content and shows the dialog. The dialog's result returns through the host's onActivityResult,
 * which forwards it to the callback manager, and the registered listener then reads the stored
 * callback at delivery time.
 */
package com.bellefen.fcsdk.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.bellefen.facebook.sdk.FacebookInitializer;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.ShareInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

/**
 * FacebookShareProvider class is the implementation class of ShareInterface for facebook.
 * The interaction with facebook uses SDK provided by facebook.
 */

public class FacebookShareProvider implements ShareInterface {
    /**
     * Created on the first share and kept for the provider's lifetime. onActivityResult feeds
     * share results into it, so it must be the same manager the dialog was registered with.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * The activity the current dialog was built for. It is compared by reference to decide whether
     * to rebuild the dialog and whether onDestroy should clear it.
     */
    private Activity shareActivity;
    /**
     * The callback of the most recent share call. The dialog listener reads this field when a
     * result arrives instead of capturing the callback passed at registration.
     */
    private FunctionalCallback2<FCCommonError, String> callback;

    @Override
    public void init(final Activity activity) {
        FCLog.d("init");
        // Passes the application context, so the SDK setup does not keep a reference to the
        // activity.
        FacebookInitializer.initFacebookSdk(activity.getApplicationContext());
    }

    @Override
    public void share(final Activity activity, final ShareObject shareObject,
                      final FunctionalCallback2<FCCommonError, String> callback) {
        FCLog.d("share");

        // Kept across dialog rebuilds, so a dialog made for a new activity registers on the same
        // manager that onActivityResult forwards to.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        if (shareDialog == null || shareActivity != activity) {
            // The dialog is rebuilt whenever a share call passes a different activity, so it is
            // always bound to the activity of the latest call.
            shareDialog = new ShareDialog(activity);
            shareActivity = activity;
            // The dialog is reused, so results go to the callback of the latest share call
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // Read at delivery time, so if share was called again before this result
                    // arrived, the newer caller receives it.
                    FunctionalCallback2<FCCommonError, String> currentCallback = FacebookShareProvider.this.callback;
                    if (currentCallback != null) {
                        currentCallback.onComplete(null, "Sharing to Facebook success.");
                    }
                }

                @Override
                public void onCancel() {
                    FunctionalCallback2<FCCommonError, String> currentCallback = FacebookShareProvider.this.callback;
                    if (currentCallback != null) {
                        currentCallback.onComplete(new FCCommonError(
                                FCCommonErrorCode.USER_CANCEL, "Sharing to Facebook failed, user cancel."), null);
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    FunctionalCallback2<FCCommonError, String> currentCallback = FacebookShareProvider.this.callback;
                    if (currentCallback != null) {
                        // The SDK exception's message becomes the error text, and no result string
                        // is given.
                        currentCallback.onComplete(new FCCommonError(
                                FCCommonErrorCode.SYSTEM_ERROR, e.getMessage()), null);
                    }
                }
            });
        }

        // Set after the dialog is ready and before it is shown, so a result from this call's
        // dialog reaches this callback.
        this.callback = callback;

        // A null share object is rejected at once with INVALID_ARGUMENT, and no dialog is shown.
        if (shareObject != null) {
            switch (shareObject.contentType) {
                case ShareObject.SHARE_CONTENT_IMAGE:
                    shareImageContent(shareObject, callback);
                    break;
                case ShareObject.SHARE_CONTENT_LINK:
                    shareLinkContent(shareObject, callback);
                    break;
                default:
                    break;
            }
        } else {
            if (callback != null) {
                callback.onComplete(new FCCommonError(
                        FCCommonErrorCode.INVALID_ARGUMENT, "Sharing to Facebook failed, invalid share parameter."), null);
            }
        }
    }

    /**
     * Facebook sharing is offered when its dialog can present link content.
     */
    @Override
    public boolean isAvailable(Context context) {
        // The context is not consulted and only link content is checked. An image share can still
        // fail later if the dialog cannot show photo content.
        return ShareDialog.canShow(ShareLinkContent.class);
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the activity the dialog was built for clears it, and destroying any other activity
        // leaves the dialog in place. The callback manager and the stored callback remain, and the
        // next share rebuilds the dialog.
        if (activity == shareActivity) {
            shareDialog = null;
            shareActivity = null;
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only results carrying the SDK's share request code are forwarded. Results for other
        // requests are left to other handlers.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()) {
            // This is null when share has never run, in which case there is no registered listener
            // to receive the result.
            if (callbackManager != null) {
                FCLog.d("onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode);
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Expects share to have built the dialog first, since the content is shown on that field.
     */
    public void shareImageContent(ShareObject shareObject, final FunctionalCallback2<FCCommonError, String> callback) {
        FCLog.d("Sharing image content to Facebook.");

        // The bitmap is wrapped into content holding one photo. Without a bitmap, the callback
        // gets INVALID_ARGUMENT.
        if (shareObject.imageData != null) {
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(shareObject.imageData)
                    .build();
            SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();
            // If the dialog cannot present photo content, the caller gets SYSTEM_ERROR and no
            // dialog appears. Otherwise the outcome arrives later through onActivityResult.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                shareDialog.show(sharePhotoContent);
            } else {
                if (callback != null) {
                    callback.onComplete(new FCCommonError(
                            FCCommonErrorCode.SYSTEM_ERROR, "Sharing to Facebook failed, " +
                            "please sign in with Facebook or install Facebook App and sign in first."), null);
                }
            }
        } else {
            if (callback != null) {
                callback.onComplete(new FCCommonError(
                        FCCommonErrorCode.INVALID_ARGUMENT, "Invalid share parameter, the imageUri is null."), null);
            }
        }
    }

    /**
     * Like the image path, this shows the content on the dialog that share prepared.
     */
    public void shareLinkContent(ShareObject shareObject, final FunctionalCallback2<FCCommonError, String> callback) {
        FCLog.d("Sharing link content to Facebook.");

        if (shareObject.shareUrl != null) {
            // The URL string is parsed into the content URL, and the share text is attached as the
            // quote.
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareObject.shareUrl))
                    .setQuote(shareObject.text)
                    .build();
            // When the dialog can present link content, it is shown and the result comes later
            // through the registered listener. Otherwise SYSTEM_ERROR is reported at once.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog.show(shareLinkContent);
            } else {
                if (callback != null) {
                    callback.onComplete(new FCCommonError(
                            FCCommonErrorCode.SYSTEM_ERROR, "Sharing to Facebook failed: cannot show facebook share dialog."), null);
                }
            }
        } else {
            if (callback != null) {
                callback.onComplete(new FCCommonError(
                        FCCommonErrorCode.INVALID_ARGUMENT, "Sharing to Facebook failed: the webUrl is null."), null);
            }
        }
    }
}
