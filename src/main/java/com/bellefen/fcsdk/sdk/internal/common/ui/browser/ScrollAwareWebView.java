/*
 * Turns touch input on a WebView into scroll callbacks for one registered listener. Every touch
 * event passes through dispatchTouchEvent, which feeds a GestureDetector whose callbacks are this
 * view's own gesture methods. The event then goes on to the WebView's normal handling. The
 * mScrolled flag spans one gesture: it is cleared on down, set by any drag, and read when the
 * finger lifts to report that a drag ended.
 */
package com.bellefen.fcsdk.sdk.internal.common.ui.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.bellefen.fcsdk.sdk.common.FCLog;

/**
 * 可以接受手势事件的 WebView
 */
public class ScrollAwareWebView extends WebView implements GestureDetector.OnGestureListener {

    private GestureDetector mGestureDetector;
    private ScrollListener mScrollListener;

    /**
     * Written from gesture callbacks and read on ACTION_UP; it stays false for a plain tap, so a
     * tap never triggers onScrollFinished.
     */
    private volatile boolean mScrolled;

    public ScrollAwareWebView(Context context) {
        super(context);
        init(context);
    }

    public ScrollAwareWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollAwareWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The lift is checked before the detector sees it, so mScrolled still holds this gesture's
        // value; the next onDown clears it.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            FCLog.d("onUp");
            // 手指移动事件结束
            if (mScrolled) {
                if (mScrollListener != null) {
                    mScrollListener.onScrollFinished();
                }
            }
        }
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        FCLog.d("onDown");
        // 手指按下事件
        mScrolled = false;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        FCLog.d("onScroll: distanceX=" + distanceX + " distanceY=" + distanceY);
        // 标记当前是手动滚动
        mScrolled = true;
        // 手指按着拖动事件
        if (mScrollListener != null) {
            // distanceY is the previous Y minus the current Y, so a finger moving from y=100 to
            // y=110 gives -10; at the page top, that downward pull is reported as onFlingDown(0)
            // instead of a scroll.
            if (getScrollY() == 0 && distanceY < 0) {
                mScrollListener.onFlingDown(0);
            } else {
                mScrollListener.onScroll(distanceY);
            }
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        FCLog.d("onFling: velocityX=" + velocityX + " velocityY=" + velocityY);
        // 滑动事件，有个最小速度
        if (velocityY > 250 && mScrollListener != null) {
            FCLog.d("valid fling down event");
            mScrollListener.onFlingDown(velocityY);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        //手指按下，暂时没有移动，也没有抬起
        FCLog.d("onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        //手指抬起
        FCLog.d("onSingleTapUp");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        FCLog.d("onLongPress");
    }

    public void setOnWebViewScrollListener(ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    interface ScrollListener {
        /**
         * Receives the per-event drag distance from onScroll, not a speed.
         */
        void onScroll(float velocity);
        void onFlingDown(float velocity);
        void onScrollFinished();
    }
}
