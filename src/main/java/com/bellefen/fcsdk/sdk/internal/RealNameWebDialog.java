/*
 * Shows an agreement page in a WebView inside a fixed-size, non-cancelable dialog, and turns the
 * page's action query into an accept, decline or plain dismiss reported once to mListener.
 * initWebView inflates the layout and wires the views only on its first run, and setDialogSize
 * sizes both the window and the content root from the orientation, again on every configuration
 * change. Load errors reach handleUrlRedirect, which ignores icon, image and 404 redirect failures
 * and logs the rest, and showErrorPage swaps in the bundled error page.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.URLUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The agreement shown as a web page. The page answers through "app://agreement?action=..."; a
 * load error shows the bundled error page, from which the page can be loaded again.
 */
public final class RealNameWebDialog extends WebViewDialog implements AgreementDialog3 {

    /**
     * Content root; setDialogSize gives it the same pixel size as the window.
     */
    protected View mContentView;

    protected ImageView mCloseView;

    public View loadingBar;

    public View placeholderView;

    /**
     * Cleared right after onResult in both accept and decline, so a later action only dismisses
     * and the result is delivered at most once.
     */
    public BooleanResultCallback mListener;

    public RealNameWebDialog(Activity activity, String url) {
        super(activity, url);
        // The heartbeat may run once a page has loaded.
        pageLoaded = true;
    }

    /**
     * Runs from onCreate and again on every show(); the views are built only the first time.
     */
    @Override
    public void initWebView() {
        // Because this runs on every show(), returning here keeps setContentView and the listeners
        // from being applied a second time.
        if (webView != null) {
            return;
        }
        Context context = getContext();
        Configuration configuration = context.getResources().getConfiguration();
        FCResources res = FCResources.getInstance(context);

        setContentView(res.getLayoutId("fcsdk_agreement_web_dialog"));

        mContentView = findViewById(res.getId("fcsdk_agreement_web_layout_parent"));
        webView = findViewById(res.getId("fcsdk_agreement_web_view"));
        mCloseView = findViewById(res.getId("fcsdk_agreement_web_close"));
        loadingBar = findViewById(res.getId("fcsdk_agreement_web_loading"));
        placeholderView = findViewById(res.getId("fcsdk_agreement_web_placeholder"));
        // The close button only dismisses; mListener is not told anything.
        mCloseView.setOnClickListener(v -> dismiss());
        // Transparent background. The view stays hidden until the page has finished loading.
        webView.setBackgroundColor(0);
        webView.setVisibility(View.GONE);

        setupWebSettings();

        // With both disabled, outside touches and the back key leave the dialog open, so it closes
        // only through the close button or a page action.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setDialogSize(configuration);
        setFullScreen();
    }


    /**
     * The bundled error page replaces the agreement; its refresh action loads the agreement again.
     */
    public void showErrorPage() {
        webView.setVisibility(View.VISIBLE);
        // The lang query passes AppUtil.getLanguage() to the error page.
        webView.loadUrl("file:///android_asset/web/base/error.html?lang=" + AppUtil.getLanguage());
    }

    /**
     * Called for each load error with its description, failing URL and code. True means the error
     * is ignored; false lets the caller show the error page.
     */
    @Override
    public boolean handleUrlRedirect(String description, String failingUrl, int errorCode) {
        // Failures of favicon.ico or .gif resources are secondary, so they are ignored and the
        // agreement page stays in place.
        if (isFavIconError(failingUrl)) {
            return true;
        }
        if(isRedirectDefault(errorCode, failingUrl)) {
            return true;
        }
        // Only errors that pass both filters are logged, and only these reach the caller's error
        // handling.
        logWebViewError(errorCode, description, failingUrl);
        return false;
    }

    public void handleAgreementAction(String url) {
        Map<String, String> query = URLUtils.parseQueryParams(url);
        if(query != null) {
            String action = query.get("action");
            if("0".equals(action)) {
                declineAgreement();
            } else if("1".equals(action)) {
                acceptAgreement();
            } else if("2".equals(action)) {
                dismiss();
            }
        }
    }

    private void acceptAgreement() {
        if(mListener != null) {
            // Events are logged only while a listener is waiting, so a repeated accept does not
            // log twice.
            EventTracker.getInstance().logRestricted(LogEvent.AGREEMENT_AGREE);
            EventTracker.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_ACCEPTED.getAction(), null);
            mListener.onResult(true);
            mListener = null;
        }
        dismiss();
    }

    private void declineAgreement() {
        if(mListener != null) {
            EventTracker.getInstance().logRestricted(LogEvent.AGREEMENT_DISAGREE);
            EventTracker.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_REJECTED.getAction(), null);
            mListener.onResult(false);
            mListener = null;
        }
        dismiss();
    }

    private boolean isFavIconError(String url) {
        // For example ".../favicon.ico" and ".../spinner.gif" match, while null or empty URLs
        // never do.
        return !TextUtils.isEmpty(url) && (url.endsWith("favicon.ico") || url.endsWith(".gif"));
    }

    /**
     * check if 404 redirect
     * a 404 error on a url containing redirect=1 counts as a redirect to the default page.
     * @param errorCode error code
     * @param failingUrl failing url
     * @return redirect or not
     */
    private boolean isRedirectDefault(int errorCode, String failingUrl) {
        FCLog.d("check if 404 redirect: errorCode: " + errorCode + " failingUrl: " + failingUrl);
        // For example 404 with "...?redirect=1" is true, while 404 without that text or 500 with
        // it is false.
        return 404 == errorCode && failingUrl !=null && failingUrl.contains("redirect=1");
    }

    private void logWebViewError(int errorCode, String description, String failingUrl) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("code", errorCode);
            map.put("msg", description);
            map.put("url", failingUrl);
            JSONObject json = new JSONObject(map);
            String info = json.toString();
            // Failures under baseUrl are logged as AGREEMENT_WEB_ERROR, and failures at any other
            // URL as AGREEMENT_VIEW_ERROR.
            if(!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith(baseUrl)) {
                EventTracker.getInstance().logRestrictedWithData(LogEvent.AGREEMENT_WEB_ERROR, info);
            } else {
                EventTracker.getInstance().logRestrictedWithData(LogEvent.AGREEMENT_VIEW_ERROR, info);
            }
        } catch (Exception e) {
            // Any exception while building the JSON is printed and swallowed, so error logging
            // never throws into the caller.
            e.printStackTrace();
        }
    }

    @Override
    public void setResultListener(BooleanResultCallback l) {
        mListener = l;
    }

    private void setFullScreen() {
        // Navigation is hidden at once, and the listener reapplies the full immersive-sticky flag
        // set whenever the system UI visibility changes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(optionA -> {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        });
    }

    public void setDialogSize(Configuration configuration) {
        Window window = getWindow();

        if (window != null) {
            // Landscape is 440x280 dp and portrait 280x360 dp, converted to pixels by
            // DeviceUtil.dip2px.
            boolean landscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation ;
            int w = DeviceUtil.dip2px(getContext(),  landscape ? 440f : 280f);
            int h = DeviceUtil.dip2px(getContext(),  landscape ? 280f : 360f);

            // A transparent window background leaves only the sized content layout visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(w, h);
        }

        // The sizes are computed again here so that the content root is sized even when
        // getWindow() returns null.
        boolean landscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation ;
        int w = DeviceUtil.dip2px(getContext(),  landscape ? 440f : 280f);
        int h = DeviceUtil.dip2px(getContext(),  landscape ? 280f : 360f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);

        mContentView.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called on rotation, so the dialog switches between the landscape and portrait sizes.
        setDialogSize(newConfig);
    }
}
