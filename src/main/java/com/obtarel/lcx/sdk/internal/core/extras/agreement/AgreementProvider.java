/*
 * Decides at startup whether the user must accept a new agreement, then keeps handling agreement
 * pages afterwards. check stores the entity and listener in the singleton. When the module is
 * disabled, it copies the stored acceptance into CommonCapabilities and reports success. Otherwise
 * it appends request parameters to every agreement URL and compares the server version with the
 * saved one. A different version opens a native or web dialog: accepting saves the version and
 * reports success, and declining exits the app after 500 ms. Lifecycle calls are forwarded to the
 * open dialog, and showAgreement opens single agreement pages in LCXWebBrowserActivity, whose load
 * errors come back through onError.
 */
package com.obtarel.lcx.sdk.internal.core.extras.agreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.AgreementType;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.domain.model.SDKVersion;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgreementModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AgreementProvider implements StoreInterface.AgreementInterface, LCXWebBrowserActivity.WebViewClientCallback {

    /**
     * Eager singleton, so every check call shares these fields; a new call replaces the entity and
     * listener.
     */
    private static final AgreementProvider provider = new AgreementProvider();

    private AgreementModuleEntity mAgreementEntity;

    private CheckAgreementListener mListener;

    /**
     * Non-null only while a dialog is open; the dialog's listener clears it, and the lifecycle
     * forwards check for null.
     */
    private AgreementInterface mAgreementDialog;

    public interface CheckAgreementListener {
        void onChecked(LCXError error);
    }

    private AgreementProvider() {
    }

    public static AgreementProvider getInstance() {
        return provider;
    }

    public void check(Activity activity, AgreementModuleEntity entity, CheckAgreementListener listener) {
        this.mAgreementEntity = entity;
        this.mListener = listener;

        if (entity == null) {
            // Reports INITIALIZATION_ERROR and stops before any URL handling or dialog.
            LCXError error = new LCXErrorImpl(LCXErrorCode.INITIALIZATION_ERROR, "agreement data is empty.");
            LCXLog.e("Failed to check agreement: " + error);
            listener.onChecked(error);
            return;
        }

        checkAgreement(activity);
    }

    private void checkAgreement(Activity activity) {
        // When disabled, no dialog is shown, and the listener gets a null error whether or not the
        // stored flag says accepted.
        if (mAgreementEntity.isDisable()) {
            LCXLog.i("LCX agreement is disabled.");
            boolean isAccepted = LocalDataStore.getInstance().isAgreementAccepted();
            CommonCapabilities.getInstance().setAgreementAccepted(isAccepted);
            mListener.onChecked(null);
        } else {
            // URLs are rewritten in place before the version check, so both the dialog and later
            // showAgreement calls use the URLs with the added parameters.
            handleAgreementEntity(activity);
            if(hasNewAgreement()) {
                showAgreementDialog(activity);
            } else {
                onChecked();
            }
        }
    }

    private void showAgreementDialog(Activity activity) {
        LCXLog.d("show agreement dialog.");
        // Marks the agreement as not accepted for as long as the dialog is open.
        LCXSDK.setAgreementAccepted(false);
        mAgreementDialog = getAgreementDialog(activity);
        mAgreementDialog.setListener(accepted -> {
            mAgreementDialog = null;
            if (accepted) {
                LCXLog.i("User accepted the agreement.");
                String version = mAgreementEntity.getVersion();
                // An empty server version saves a "yyyyMMddHHmmss" timestamp instead. Since ""
                // never equals that timestamp, hasNewAgreement is true again on the next check.
                if (TextUtils.isEmpty(version)) {
                    LocalDataStore.getInstance().saveAgreementVersion(generateVersion());
                } else {
                    LocalDataStore.getInstance().saveAgreementVersion(version);
                }
                onChecked();
            } else {
                // Waits 500 ms before exiting the app; new Handler() posts to the calling thread's
                // looper.
                new Handler().postDelayed(() -> {
                    LCXLog.i("User declined the agreement.");
                    AppUtil.exitApp(activity);
                }, 500);
            }
        });
        mAgreementDialog.show();
    }

    private void onChecked() {
        LCXSDK.setAgreementAccepted(true);
        if(mListener != null) {
            mListener.onChecked(null);
        }
    }

    private boolean hasNewAgreement() {
        String version = mAgreementEntity.getVersion();
        // For example, server "2" against stored "1" shows the dialog, and equal strings skip it;
        // a null stored version also counts as new.
        return !version.equals(LocalDataStore.getInstance().getAgreementVersion());
    }

    private boolean agreementAccepted() {
        return CommonCapabilities.getInstance().isAgreementAccepted();
    }

    private String getMainAgreementUrl() {
        return mAgreementEntity != null ? mAgreementEntity.getMainUrl() : null;
    }

    private String generateVersion() {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return df.format(new Date());
    }

    private String getGameId() {
        return CommonCapabilities.getInstance().getProductId();
    }

    private String handleUrl(Context context, String url) {
        // Each agreement URL receives these six parameters, including a fresh request stamp on
        // every call.
        Map<String, String> query = new HashMap<>();
        query.put("productId", getGameId());
        query.put("packageName", context.getPackageName());
        query.put("storeType", CommonCapabilities.getInstance().getStoreType());
        query.put("sdkVersion", "LCX" + SDKVersion.getSDKVersion());
        query.put("countryCode", LocalDataStore.getInstance().getCountryCode());
        query.put("requeststamp", AppUtil.getRequestStamp());

        return URLUtils.buildUrl(url, query, true);
    }

    private void handleAgreementEntity(Context context) {
        if (mAgreementEntity != null) {
            if (!TextUtils.isEmpty(mAgreementEntity.getMainUrl())) {
                mAgreementEntity.setMainUrl(handleUrl(context, mAgreementEntity.getMainUrl()));
            }
            List<AgreementModuleEntity.Agreement> temp = mAgreementEntity.getAgreement();
            // Each agreement with a non-empty URL is rewritten; empty URLs stay as they are.
            for (AgreementModuleEntity.Agreement agreement : temp) {
                if (!TextUtils.isEmpty(agreement.getUrl())) {
                    agreement.setUrl(handleUrl(context, agreement.getUrl()));
                }
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if(mAgreementDialog != null) {
            mAgreementDialog.onConfigurationChanged(newConfig);
        }
    }

    public void onResume() {
        if(mAgreementDialog != null) {
            mAgreementDialog.onResume();
        }
    }

    public void onPause() {
        if(mAgreementDialog != null) {
            mAgreementDialog.onPause();
        }
    }

    public void onDestroy() {
        if(mAgreementDialog != null) {
            mAgreementDialog.onDestroy();
        }
    }


    /**
     * Returns the first agreement whose type matches, or null when there is no entity or no match.
     */
    private String getAgreementUrl(int type) {
        if (this.mAgreementEntity != null ) {
            List<AgreementModuleEntity.Agreement> agreement = this.mAgreementEntity.getAgreement();
            for (AgreementModuleEntity.Agreement item : agreement) {
                if (item.getType() == type) {
                    return item.getUrl();
                }
            }
        }
        return null;
    }

    private AgreementInterface getAgreementDialog(Context context) {
        // isNative selects the native dialog built from the whole entity; otherwise the web dialog
        // loads only the main URL.
        if (this.mAgreementEntity != null && this.mAgreementEntity.isNative()) {
            LCXLog.d("Show the agreement with native UI");
            return  new AgreementDialog(context, this.mAgreementEntity);
        } else {
            LCXLog.d("Show the agreement with web UI");
            return new AgreementWebDialog(context, getMainAgreementUrl());
        }
    }

    @Override
    public boolean agreementAvailable() {
        return agreementAccepted();
    }

    @Override
    public void showAgreement(Context context, int type) {
        String url = getAgreementUrl(type);
        if (TextUtils.isEmpty(url)) {
            LCXLog.d("Failed to show the agreement, the url is empty.");
            return;
        }
        // The personal-info page needs a signed-in user. "&idToken=" is appended because handleUrl
        // already added a query, and a null token becomes an empty value.
        if (type == AgreementType.PERSONAL_INFO_COLLECTION.getType()) {
            if (DataContainer.getInstance().isSignedIn()) {
                LCXSDK.getIdToken((error, idToken) -> {
                    startLCXWebBrowser(context, url + "&idToken=" + (idToken != null ? idToken : ""));
                });
            } else {
                // When not signed in, nothing is opened; the call only logs.
                LCXLog.d("Failed to show the user personal info collection inform, please sign-in first.");
            }
        } else {
            startLCXWebBrowser(context, url);
        }
    }

    private void startLCXWebBrowser(Context context, String url) {
        if(!TextUtils.isEmpty(url)) {
            int orientation = context.getResources().getConfiguration().orientation;
            // Registers this provider through the static setter so the browser's load errors
            // arrive at onError.
            LCXWebBrowserActivity.setWebViewClientCallback(this);
            Intent intent = new Intent(context, LCXWebBrowserActivity.class);
            intent.putExtra("url", url);
            // The caller's current orientation is passed to the browser as an extra alongside the
            // URL.
            intent.putExtra("orientation", orientation);
            context.startActivity(intent);
        }
    }

    @Override
    public void onError(int code, String desc, String url) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("url", url);
            map.put("code", code);
            map.put("msg", desc);
            JSONObject json = new JSONObject(map);
            String info = json.toString();
            // Every browser error is logged as AGREEMENT_VIEW_ERROR, with code, message and URL as
            // JSON; any exception is printed and swallowed.
            PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_VIEW_ERROR, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
