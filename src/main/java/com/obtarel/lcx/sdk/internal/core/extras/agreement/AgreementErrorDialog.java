/*
 * Builds the error dialog shown on the agreement screen: a message and one reload button, in full
 * screen. Construction hides the navigation bar, loads the layout and skins it. The owner supplies
 * the reload action through setOnClickListener. The back key and outside touches do not close it,
 * so reload is the only action offered.
 */
package com.obtarel.lcx.sdk.internal.core.extras.agreement;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

/**
 * 协议画面错误弹窗
 */
public class AgreementErrorDialog extends Dialog {

    private final Context       mContext;
    private       RelativeLayout mContentView;
    private       TextView      mContentTv;
    private       Button        mReloadBtn;

    public AgreementErrorDialog(Context context) {
        super(context, FCResources.getInstance(context).getStyleId("LCXThemeDialog"));
        // Kept so initView and applySkin read resources and skin from the context given to the
        // constructor.
        mContext = context;

        // The decor view is available once the super constructor has created the window, so this
        // can run before setContentView.
        setFullScreen();
        initView();
        applySkin();
    }

    private void initView() {
        FCResources res = FCResources.getInstance(mContext);
        setContentView(res.getLayoutId("lcx_agreement_error_dialog"));

        mContentView = findViewById(res.getId("lcx_agreement_error_content"));
        mContentTv = findViewById(res.getId("lcx_agreement_error_content_tv"));
        mReloadBtn = findViewById(res.getId("lcx_agreement_error_reload_btn"));

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Only the reload button gets the listener; before one is set, tapping reload does nothing.
     */
    public void setOnClickListener(android.view.View.OnClickListener listener) {
        if (null != mReloadBtn) {
            mReloadBtn.setOnClickListener(listener);
        }
    }

    private void applySkin() {
        Skin.apply(mContext, new Skin.Styleable[] {
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_C),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mReloadBtn, Skin.Style.BUTTON_LONG)
        });
    }

    private void setFullScreen() {
        // initially hide the navigation bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // whenever the system UI visibility changes, switch back to sticky immersive full screen
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // Stable layout, layout under the hidden navigation and status bars, and both bars
            // hidden, so the content does not jump when they appear.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // The sticky flag lets a swipe show the bars only for a moment before they hide again.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        });
    }
}
