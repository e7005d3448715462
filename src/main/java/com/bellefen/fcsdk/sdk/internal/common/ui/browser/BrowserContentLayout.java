/*
 * Links web-view scrolling to the bottom bar: while the bar is showing, each vertical scroll
 * distance is fed, sign-flipped, to the bar's clamped scrollBy. A finished scroll makes the bar
 * snap to shown or hidden, and a downward fling brings a hidden bar back over 600 ms. initView
 * must run after inflation and before the other methods, since it finds both child views and
 * attaches this listener.
 */
package com.bellefen.fcsdk.sdk.internal.common.ui.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;

public class BrowserContentLayout extends RelativeLayout {

    public static final int DISPLAY_MODE_ALWAYS_SHOWING = 1;
    public static final int DISPLAY_MODE_HIDDEN = 2;

    private ScrollAwareWebView mWebView;
    private BrowserBottomBar mBottomBar;

    public BrowserContentLayout(Context context) {
        super(context);
    }

    public BrowserContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(Context context) {
        mWebView = (ScrollAwareWebView) findViewById(FCResources.getInstance(context).getId("fcsdk_web_browser_web_view"));
        mBottomBar = (BrowserBottomBar) findViewById(FCResources.getInstance(context).getId("fcsdk_web_browser_bottom_bar"));
        mBottomBar.initView();
        // set listeners to control webview scrolling.
        mWebView.setOnWebViewScrollListener(new ScrollAwareWebView.ScrollListener() {

            @Override
            public void onScroll(float distanceY) {
                FCLog.d("onScroll: distanceY=" + distanceY);
                // A hidden bar ignores drags, so once hidden it stays hidden until a downward
                // fling shows it.
                if (mBottomBar.isShowing()) {
                    // The cast applies before the sign flip: distanceY 12.7 becomes 12, then -12,
                    // moving the bar's scrollY toward -height, that is toward hidden.
                    mBottomBar.scrollBy(0, (int) distanceY * -1);
                }
            }

            @Override
            public void onScrollFinished() {
                FCLog.d("onScrollFinished");
                if (mBottomBar.isShowing()) {
                    mBottomBar.onScrollFinished();
                }
            }

            @Override
            public void onFlingDown(float velocityY) {
                FCLog.d("onFlingDown: velocityY=" + velocityY);
                if (! mBottomBar.isShowing()) {
                    mBottomBar.show(600);
                }
            }
        });
    }

    /**
     * Both modes detach the scroll listener, so the bar stays put while the page scrolls; only
     * initView attaches it again, and other mode values do nothing.
     */
    public void setBottomBarDisplayMode(int mode) {
        switch (mode) {
            case DISPLAY_MODE_ALWAYS_SHOWING:
                mWebView.setOnWebViewScrollListener(null);
                mBottomBar.show();
                break;
            case DISPLAY_MODE_HIDDEN:
                mWebView.setOnWebViewScrollListener(null);
                mBottomBar.hide();
                break;
        }
    }

    public ScrollAwareWebView getWebView() {
        return mWebView;
    }

    public BrowserBottomBar getBottomBar() {
        return mBottomBar;
    }

}
