package com.bellefen.fcsdk.sdk.internal;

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
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.internal.common.ui.LCXBaseWebDialog;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AgreementWebDialog extends LCXBaseWebDialog implements AgreementInterface {

    protected View mContentView;

    protected ImageView mCloseView;

    public Listener mListener;

    private AgreementErrorDialog mErrorDialog;

    public AgreementWebDialog(Context context, String url) {
        super(context, url);
        enableWebDetection();
    }

    @Override
    protected void initViews() {
        Context context = getContext();
        Configuration configuration = context.getResources().getConfiguration();
        FCResources res = FCResources.getInstance(context);

        setContentView(res.getLayoutId("fcsdk_agreement_web_dialog"));

        mContentView = findViewById(res.getId("fcsdk_agreement_web_layout_parent"));
        mWebView = findViewById(res.getId("fcsdk_agreement_web_view"));
        mCloseView = findViewById(res.getId("fcsdk_agreement_web_close"));
        mCloseView.setOnClickListener(v -> dismiss());
        // Transparent background. The view stays hidden until onPageFinished makes it visible.
        mWebView.setBackgroundColor(0);
        mWebView.setVisibility(View.GONE);

        initWebViewSettings();

        // Neither an outside touch nor back closes it; only the page or the close button can.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setDialogSize(configuration);
        setFullScreen();
    }


    @Override
    public void onShow() {
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_INIT);
        PluginDataStore.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_DISPLAY.getAction(), null);
    }

    @Override
    protected void onPageFinished(WebView view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPageError() {
        // On a load error the content is hidden and an error dialog is shown. That dialog's button
        // dismisses it and shows this dialog again.
        mContentView.setVisibility(View.GONE);
        mCloseView.setVisibility(View.GONE);
        showAgreementErrorDialog();
    }

    private void showAgreementErrorDialog() {
        // One error dialog is reused across failures; its click listener is set again each time.
        if (mErrorDialog == null) {
            mErrorDialog = new AgreementErrorDialog(getContext());
        }
        mErrorDialog.setOnClickListener(v -> {
            mErrorDialog.dismiss();
            show();
        });
        mErrorDialog.show();
    }

    @Override
    public boolean onOverrideUrlLoading(WebView view, String url) {
        if(url.startsWith("app://agreement")) {
            handleAgreementAction(url);
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterruptWebError(WebView view, int errorCode, String description, String failingUrl) {
        // Failures of favicon or .gif resources are treated as handled and do not count as page
        // errors.
        if (isFavIconError(failingUrl)) {
            return true;
        }
        if(isRedirectDefault(errorCode, failingUrl)) {
            return true;
        }
        logWebViewError(errorCode, description, failingUrl);
        return false;
    }

    /**
     * action 0 declines, 1 accepts, and 2 only closes without reporting a choice. Any other value,
     * or no query, is ignored.
     */
    private void handleAgreementAction(String url) {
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
            PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_AGREE);
            PluginDataStore.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_ACCEPTED.getAction(), null);
            // The listener is cleared after the first report, so a choice is delivered at most
            // once; later actions only dismiss.
            mListener.onChecked(true);
            mListener = null;
        }
        dismiss();
    }

    private void declineAgreement() {
        if(mListener != null) {
            PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_DISAGREE);
            PluginDataStore.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_REJECTED.getAction(), null);
            mListener.onChecked(false);
            mListener = null;
        }
        dismiss();
    }

    private boolean isFavIconError(String url) {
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
        // Example: 404 on ".../page?redirect=1" gives true. 404 without that marker, or any other
        // code, gives false.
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
            // Failures under this dialog's base url are logged as web errors; anything else is
            // logged as a view error.
            if(!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith(mBaseUrl)) {
                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_WEB_ERROR, info);
            } else {
                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_VIEW_ERROR, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener(Listener l) {
        mListener = l;
    }

    private void setFullScreen() {
        // The navigation bar is hidden at once. On every system UI change, immersive sticky
        // full-screen flags are applied again so the bars hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(optionA -> {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        });
    }

    /**
     * Landscape is 440x280 dp and portrait is 280x360 dp, converted to pixels. For example,
     * portrait at density 2 gives 560x720 px. The size is applied to both the window and the
     * content view.
     */
    public void setDialogSize(Configuration configuration) {
        Window window = getWindow();

        if (window != null) {
            boolean landscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation ;
            int w = DeviceUtil.dip2px(getContext(),  landscape ? 440f : 280f);
            int h = DeviceUtil.dip2px(getContext(),  landscape ? 280f : 360f);

            // Transparent window background, so only the content layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(w, h);
        }

        boolean landscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation ;
        int w = DeviceUtil.dip2px(getContext(),  landscape ? 440f : 280f);
        int h = DeviceUtil.dip2px(getContext(),  landscape ? 280f : 360f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);

        mContentView.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setDialogSize(newConfig);
    }
}
