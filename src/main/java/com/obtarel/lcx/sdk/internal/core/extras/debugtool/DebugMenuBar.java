/*
 * Shows a draggable floating button, a PopupWindow holding a DebugMenuView, over an activity. It
 * starts against the right side, vertically centred, snaps to a side edge after a drag, and treats
 * a short, nearly still touch as a click that opens the settings dialog. On configuration changes
 * the screen size and default position are recomputed, the popup moves back to that default spot,
 * and the change is passed on to the view.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.bellefen.fcsdk.sdk.common.FCResources;

public class DebugMenuBar extends PopupWindow {
    private DebugMenuView mDebugView;
    /**
     * START | TOP makes the x and y offsets count from the top-left of the decor view.
     */
    private final int mGravity = Gravity.START | Gravity.TOP;
    /**
     * Width from the last size read, used for the snap midpoint.
     */
    private int mScreenWidth;
    private int defaultX;
    private int defaultY;

    public DebugMenuBar(Context context) {
        initView(context);
        getScreenSize(context);
        setOnListener();
        // Neither focusable nor outside-touchable, so touches outside the popup reach the activity
        // underneath.
        setFocusable(false);
        setOutsideTouchable(false);
    }

    /**
     * Makes the popup a square of the lcx_debug_tool_size dimension, then stores the default spot:
     * x at the screen width and y centred. For example, a 2340-pixel-high screen with a 150-pixel
     * button gives y = 1095.
     */
    private void getScreenSize(Context context) {
        setWidth(FCResources.getInstance(context).getDimensionPixelSize("lcx_debug_tool_size"));
        setHeight(FCResources.getInstance(context).getDimensionPixelSize("lcx_debug_tool_size"));
        final Resources resources = context.getResources();
        final DisplayMetrics dms = resources.getDisplayMetrics();
        mScreenWidth = dms.widthPixels;
        int mScreenHeight = dms.heightPixels;
        defaultX = mScreenWidth;
        defaultY = (mScreenHeight - getHeight()) / 2;
    }

    private void initView(Context context) {
        mDebugView = new DebugMenuView(context);
        setContentView(mDebugView);
    }

    private void setOnListener() {
        mDebugView.setOnTouchListener(new View.OnTouchListener() {
            // State kept across one down, move and up sequence.
            int lastX, lastY, offsetX, offsetY, lastRawX, lastRawY;
            boolean isMoved;
            long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // getX and getY give the touch point inside the view, used to keep the
                        // grabbed point under the finger while dragging.
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        downTime = System.currentTimeMillis();
                        isMoved = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Dragging starts only once the finger is 10 or more pixels from the down
                        // point on either axis, so small jitter still counts as a tap.
                        if ((Math.abs(event.getRawX() - lastRawX) >= 10) ||
                                (Math.abs(event.getRawY() - lastRawY) >= 10)) {
                            // The new top-left is the raw screen point minus the grab offset
                            // inside the view, e.g. raw x 500 with a grab x of 40 puts the popup
                            // at 460.
                            offsetX = (int) event.getRawX() - lastX;
                            offsetY = (int) event.getRawY() - lastY;
                            update(offsetX, offsetY, -1, -1, true);
                            isMoved = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (isMoved) {
                            // Snap to the nearest horizontal screen edge
                            int mScreenMiddleX = mScreenWidth / 2;
                            int currentX = (int) event.getRawX();
                            if (currentX > mScreenMiddleX) {
                                offsetX = mScreenWidth;
                            } else {
                                offsetX = 0;
                            }
                            // The side is chosen by where the finger lifts, not by the popup's
                            // left edge; y stays at the last dragged value.
                            update(offsetX, offsetY, -1, -1, true);
                        } else {
                            int moveX = (int) event.getRawX() - lastRawX;
                            int moveY = (int) event.getRawY() - lastRawY;
                            long upTime = System.currentTimeMillis();
                            // A click needs a press of at most 1000 ms that moves less than 10
                            // pixels on both axes, so a long still press does nothing.
                            if (upTime - downTime <= 1000 && Math.abs(moveX) < 10 && Math.abs(moveY) < 10) {
                                mDebugView.performClick();
                            }
                        }
                        break;
                }
                // Every event is consumed, so the view's click handling runs only through the
                // performClick call above.
                return true;
            }
        });
    }

    public void show(final Activity activity) {
        // Posting to the decor view's queue defers showAtLocation to a later pass of the main
        // thread instead of running it inside the caller.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                DebugMenuBar.this.showAtLocation(
                        activity.getWindow().getDecorView(),
                        mGravity,
                        defaultX,
                        defaultY);
            }
        });
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        getScreenSize(activity);
        // Moves the popup back to the new default spot, dropping any dragged position.
        update(defaultX, defaultY, -1, -1, true);
        if (mDebugView != null) {
            mDebugView.onConfigurationChanged(activity, newConfig);
        }
    }
}
