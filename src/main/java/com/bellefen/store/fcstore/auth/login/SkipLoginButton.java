/*
 * Shows a small, non-focusable 24dp popup button that reports clicks to an optional listener and
 * ignores ordinary dismiss calls, so it closes only through forceDismiss.
 */
package com.bellefen.store.fcstore.auth.login;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;

import com.bellefen.fcsdk.sdk.common.FCResources;

public class SkipLoginButton extends PopupWindow {

    private final Activity mActivity;
    private final FCResources mRes;
    private OnClickListener mListener;

    private int dp2px(float dpValue) {
        // Rounds up rather than truncating, so 24dp at density 1.5 gives 36 px.
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mActivity.getResources().getDisplayMetrics()));
    }

    private void setView() {
        View view = mRes.getLayout("bellefen_store_auth_login_skip_button");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });

        setContentView(view);
        int wh = dp2px(24);

        setWidth(wh);
        setHeight(wh);
    }

    public void forceDismiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Ignored on purpose; the button is closed only through forceDismiss().
    }

    public SkipLoginButton(Context context) {
        super(context);
        // The cast requires an Activity context; dp2px later reads its display metrics.
        mActivity = (Activity) context;
        mRes = FCResources.getInstance(context);
        setView();
        // It neither takes focus nor reacts to touches outside itself.
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(null);
    }

    public SkipLoginButton setListener(OnClickListener listener) {
        mListener = listener;
        return this;
    }

    public void showView(View parent, int gravity, int x, int y, boolean vertical) {
        if (vertical) {
            // Shifts right by half the width plus 10dp; at density 2 that is 24 + 20 = 44 px, and
            // the vertical form also moves up by half the height, 24 px.
            showAtLocation(parent, gravity, x + getWidth() / 2 + dp2px(10), y - getHeight() / 2);
        } else {
            showAtLocation(parent, gravity, x + getWidth() / 2 + dp2px(10), y);
        }
    }

    public interface OnClickListener {
        void onClick();
    }
}
