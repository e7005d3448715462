/*
 * Shows a small non-focusable popup button for skipping login, and passes its clicks to an
 * OnClickListener. dismiss is overridden to do nothing, so outside code cannot close the popup
 * through it; only forceDismiss closes it. showView places the button to the right of the given
 * point, shifted by half its own size plus a 10 dp gap.
 */
package com.obtarel.store.dstore.auth.login;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;

import com.obtarel.lcx.sdk.common.LCXResources;

public class SkipLoginButton extends PopupWindow {

  private final Activity mActivity;
  private final LCXResources mRes;
  private OnClickListener mListener;

  public SkipLoginButton(Context context) {
    super(context);
    // The context must be an Activity, or this cast throws ClassCastException.
    mActivity = (Activity) context;
    mRes = LCXResources.getInstance(context);
    setView();
    setFocusable(false);
    setOutsideTouchable(false);
    setBackgroundDrawable(null);
  }

  public SkipLoginButton setListener(OnClickListener listener) {
    mListener = listener;
    return this;
  }

  /**
   * Left empty on purpose, so calls to dismiss leave the popup open.
   */
  @Override
  public void dismiss() {

  }

  public void forceDismiss() {
    super.dismiss();
  }

  public void showView(View parent, int gravity, int x, int y, boolean isLandscape) {
    if (isLandscape) {
      // Landscape also moves y up by half the height. For example, at density 2 the size is 48 px,
      // so x moves by 24 + 20 = 44 px and y moves by 24 px.
      showAtLocation(parent, gravity, x + getWidth() / 2 + dp2px(10), y - getHeight() / 2);
    } else {
      showAtLocation(parent, gravity, x + getWidth() / 2 + dp2px(10), y);
    }
  }

  private void setView() {
    View contentView = mRes.getLayout("dena_store_auth_login_skip_button");
    contentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null) {
          mListener.onClick();
        }
      }
    });
    setContentView(contentView);
    // A 24 dp square, which showView uses for its offsets.
    int size = dp2px(24);
    setWidth(size);
    setHeight(size);
  }

  private int dp2px(float dpValue) {
    return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
      mActivity.getResources().getDisplayMetrics()));
  }

  public interface OnClickListener {

    void onClick();
  }
}
