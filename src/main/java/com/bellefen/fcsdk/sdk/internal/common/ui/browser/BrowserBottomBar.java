/*
 * A bottom toolbar of back, forward, refresh and close icons that hides by scrolling its own
 * content downward, from scrollY 0 (fully shown) to -mHeight (fully hidden). The height comes from
 * a layout listener, and scrollBy keeps any drag inside that range. onScrollFinished snaps a
 * partial position to either end, using a Scroller that computeScroll steps each frame. initView
 * must run after inflation and before any setter, because the setters use the icon fields it
 * fills.
 */
package com.bellefen.fcsdk.sdk.internal.common.ui.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.bellefen.fcsdk.sdk.common.FCResources;

public class BrowserBottomBar extends RelativeLayout {
    private Context mContext;
    private ImageView mBackView;
    private ImageView mForwardView;
    private ImageView mRefreshView;
    private ImageView mCloseView;

    /**
     * Measured height in pixels, 0 until the first layout pass; while it is 0 both ends of the
     * scroll range are 0, so the bar cannot slide away.
     */
    private int mHeight;
    private Scroller mScroller;
    /**
     * Set true by both show methods and false by both hide methods, at once rather than when an
     * animation ends.
     */
    private volatile boolean mShowing;

    public BrowserBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BrowserBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        mScroller = new Scroller(context);

        // to get the layout height of current view.
        final ViewTreeObserver vto = getViewTreeObserver();
        // The listener is never removed, so mHeight follows every later layout pass, not only the
        // first.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeight = getMeasuredHeight();
            }
        });
    }

    public void initView() {
        mBackView = (ImageView) findViewById(FCResources.getInstance(mContext).getId("fcsdk_web_browser_back_icon"));
        mForwardView = (ImageView) findViewById(FCResources.getInstance(mContext).getId("fcsdk_web_browser_forward_icon"));
        mRefreshView = (ImageView) findViewById(FCResources.getInstance(mContext).getId("fcsdk_web_browser_refresh_icon"));
        mCloseView = (ImageView) findViewById(FCResources.getInstance(mContext).getId("fcsdk_web_browser_close_icon"));
        backEnabled(false);
        forwardEnabled(false);
        show();
    }

    /**
     * Swaps the arrow between its normal and greyed drawable and sets the enabled state with it,
     * so the look and whether the view reacts to taps change together; forwardEnabled does the
     * same for the other arrow.
     */
    public void backEnabled(boolean enable) {
        if (enable) {
            mBackView.setImageResource(FCResources.getInstance(mContext).getDrawableId("fcsdk_web_browser_back"));
            mBackView.setEnabled(true);
        } else {
            mBackView.setImageResource(FCResources.getInstance(mContext).getDrawableId("fcsdk_web_browser_back_disabled"));
            mBackView.setEnabled(false);
        }
    }

    public void forwardEnabled(boolean enable) {
        if (enable) {
            mForwardView.setImageResource(FCResources.getInstance(mContext).getDrawableId("fcsdk_web_browser_forward"));
            mForwardView.setEnabled(true);
        } else {
            mForwardView.setImageResource(FCResources.getInstance(mContext).getDrawableId("fcsdk_web_browser_forward_disabled"));
            mForwardView.setEnabled(false);
        }
    }

    public void setBackListener(OnClickListener clickListener) {
        mBackView.setOnClickListener(clickListener);
    }

    public void setForwardListener(OnClickListener clickListener) {
        mForwardView.setOnClickListener(clickListener);
    }

    public void setRefreshListener(OnClickListener clickListener) {
        mRefreshView.setOnClickListener(clickListener);
    }

    public void setCloseListener(OnClickListener clickListener) {
        mCloseView.setOnClickListener(clickListener);
    }

    public void hide() {
        scrollTo(0, -mHeight);
        mShowing = false;
        setVisibility(GONE);
    }

    /**
     * The slide toward -mHeight is only started here, while the flag and the GONE visibility are
     * set right away.
     */
    public void hide(int duration) {
        smoothScrollTo(0, -mHeight, duration);
        mShowing = false;
        setVisibility(GONE);
    }

    public void show() {
        mShowing = true;
        scrollTo(0, 0);
        setClickable(true);
        setVisibility(VISIBLE);
    }

    public void show(int duration) {
        mShowing = true;
        smoothScrollTo(0, 0, duration);
        setClickable(true);
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Snaps to the nearer end over 100 ms: with mHeight 120 the cut is -60, so scrollY -40 shows
     * the bar again and -80 hides it.
     */
    public void onScrollFinished() {
        if (getScrollY() > -mHeight / 2) {
            show(100);
        } else {
            hide(100);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // Clamps the new y into [-mHeight, 0]: with mHeight 120, scrollY -100 and y -50 give -150,
        // which is stored as -120.
        int scrollX = getScrollX() + x;
        int scrollY = getScrollY() + y;
        if (scrollY > 0) {
            scrollY = 0;
        } else if (scrollY < -mHeight) {
            scrollY = -mHeight;
        }
        super.scrollTo(scrollX, scrollY);
    }

    /**
     * Starts the Scroller from the current position over the remaining distance, e.g. from -120 to
     * 0 gives dy 120; invalidate leads to a redraw whose computeScroll applies the first step.
     */
    public void smoothScrollTo(int destX, int destY, int duration) {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int dx = destX - scrollX;
        int dy = destY - getScrollY();
        mScroller.startScroll(scrollX, scrollY, dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the Scroller is still running, jump to its current point and ask for another
        // frame; once it ends the loop stops.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }
}
