/*
 * Drives the user agreement flow through one shared instance. It shows the acceptance dialog,
 * records which agreement was accepted, and opens individual agreement pages in an in-app browser.
 * showAgreementDialog builds a native dialog (one variant for the CN region, another otherwise) or
 * a web dialog from agreementModule, then routes the user's answer to onAgreementResult. That
 * method either stores a version, marks the SDK accepted and resumes initialization through
 * callback, or exits the app. agreementModule must be set before showAgreementDialog or
 * onAgreementResult runs; showAgreement tolerates it being null.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.AgreementType;
import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.StoreInterface;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.internal.common.ui.browser.FCSDKWebBrowserActivity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.AgreementModuleEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public final class AgreementManager implements StoreInterface.AgreementInterface {
    public static final AgreementManager instance = new AgreementManager();
    public AgreementModuleEntity agreementModule;
    public Dialog dialog;
    public AgreementCheckCallback callback;

    /**
     * Clears the dialog reference first, since the dialog has finished whichever answer was given.
     */
    public final void onAgreementResult(Activity activity, boolean accepted) {
        dialog = (Dialog) null;
        if (accepted) {

            FCLog.i("User accepted the agreement.");
            // The server-supplied version is preferred as the stored marker of which agreement was
            // accepted.
            String timestamp = agreementModule.getVersion();
            String agreementVersion;
            if (!TextUtils.isEmpty(timestamp)) {
                LocalStorage.addAgreementVersion(timestamp);
            } else {
                // Without a server version the acceptance time is stored instead
                agreementVersion = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())).format(new Date());

                LocalStorage.addAgreementVersion(agreementVersion);
            }

            // The accepted flag is set before continueInit runs. If callback is null, acceptance
            // is still stored but initialization is not resumed from here.
            FCSDK.setAgreementAccepted(true);
            if (callback != null) {
                callback.continueInit((FCSDKError) null);
            }

        } else {
            (new Handler()).postDelayed(() -> {
                // Runs 500 ms after the decline on a Handler bound to the calling thread's Looper,
                // so onAgreementResult must run on a thread that has one.
                FCLog.i("User declined the agreement.");
                AppUtil.exitApp(activity);
            }, 500L);
        }

    }

    @Override
    public final boolean agreementAvailable() {
        return CommonCapabilities.getInstance().isAgreementAccepted();
    }

    public final void showAgreementDialog(Activity activity) {
        FCLog.d("show agreement dialog.");
        // Acceptance is reset to false while the dialog is open, so a decline leaves it false.
        FCSDK.setAgreementAccepted(false);
        Dialog dialog;
        AgreementDialog3 agreementDialog;
        if (this.agreementModule.isNative()) {
            FCLog.d("Show the agreement with native UI");
            if (CommonCapabilities.getInstance().isRegionCN()) {
                AgreementDialog2 cnDialog = new AgreementDialog2(activity, agreementModule);
                dialog = cnDialog;
                agreementDialog = cnDialog;
            } else {
                AgreementDialog globalDialog = new AgreementDialog(activity, agreementModule);
                dialog = globalDialog;
                agreementDialog = globalDialog;
            }
        } else {
            FCLog.d("Show the agreement with web UI");
            RealNameWebDialog webDialog = new RealNameWebDialog(activity, agreementModule.getMainUrl());
            dialog = webDialog;
            agreementDialog = webDialog;
        }

        // this.dialog and agreementDialog hold the same object, so every branch must produce a class
        // that is both Dialog and AgreementDialog3.
        this.dialog = dialog;
        // Both the accept and decline answers go through onAgreementResult with the activity that
        // opened the dialog.
        agreementDialog.setResultListener((accepted) -> {
            AgreementManager.this.onAgreementResult(activity, accepted);
        });
        agreementDialog.show();
    }

    @Override
    public final void showAgreement(Context context, int type) {
        // Takes the first agreement whose type matches. url stays null when agreementModule is
        // null or when no agreement matches.
        String url = null;
        if (agreementModule != null) {
            Iterator iterator = agreementModule.getAgreement().iterator();

            while (iterator.hasNext()) {
                AgreementModuleEntity.Agreement agreement = (AgreementModuleEntity.Agreement) iterator.next();
                if (agreement.getType() == type) {
                    url = agreement.getUrl();
                    break;
                }
            }
        }

        // Only URLs starting with http are opened; an empty or relative url only produces a log
        // line.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            // The personal info collection page needs the user's id token appended as an idToken
            // parameter, so it is shown only to signed-in users. The '&' separator requires the
            // stored url to already carry a query string.
            if (type == AgreementType.PERSONAL_INFO_COLLECTION.getType()) {
                if (SessionManager.getInstance().isSignedIn()) {
                    String finalUrl = url;
                    // The page opens asynchronously once the token arrives. A null token is sent
                    // as an empty idToken value, and the error argument is not checked.
                    FCSDK.getIdToken((error, token) -> {
                        openAgreementUrl(context, finalUrl + "&idToken=" + (token == null ? "" : token));
                    });
                    return;
                } else {
                    FCLog.d("Failed to show the user personal info collection inform, please sign-in first.");
                    return;
                }
            }

            openAgreementUrl(context, url);
        } else {
            FCLog.d("Failed to show the agreement, the url is empty.");
        }

    }

    /**
     * Repeats the http check because the String overload of showAgreement reaches this method
     * directly.
     */
    public final void openAgreementUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            int orientation = context.getResources().getConfiguration().orientation;
            // Registers this manager as the browser activity's static errorReporter and passes the
            // caller's current orientation as an intent extra.
            FCSDKWebBrowserActivity.errorReporter = this;
            Intent intent = new Intent(context, FCSDKWebBrowserActivity.class);

            intent.putExtra("url", url);
            intent.putExtra("orientation", orientation);
            context.startActivity(intent);
        }
    }

    @Override
    public final void showAgreement(Context context, String url) {
        this.openAgreementUrl(context, url);
    }
}
