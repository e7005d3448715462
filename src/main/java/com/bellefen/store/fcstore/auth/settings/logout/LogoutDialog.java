/*
 * Shows a logout confirmation dialog with a back button and a logout button, and reports the
 * user's choice through OnLogoutListener. The constructor inflates the layout, wires the buttons
 * and then applies skin styles, in that order, because the listener and skin steps use the views
 * that initView looks up. Each exit path (back button, logout button or back key) closes the
 * dialog first and then notifies the listener, which may be null.
 */
package com.bellefen.store.fcstore.auth.settings.logout;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

public class LogoutDialog extends Dialog {

    /**
     * Told once per button press or back-key press; null is allowed, and then a choice only closes
     * the dialog.
     */
    private final OnLogoutListener mOnLogoutListener;

    private RelativeLayout mContentLayout;
    private TextView mContentTv;
    private Button mBackBtn;
    private Button mLogoutBtn;

    public interface OnLogoutListener {
        void onLogout();

        void onCancel();
    }

    public LogoutDialog(Activity activity, OnLogoutListener onLogoutListener) {
        // The dialog theme is found by its resource name through FCResources, not by a compiled
        // id.
        super(activity, FCResources.getInstance(activity).getStyleId("FCBaseTransparentDialog"));
        this.mOnLogoutListener = onLogoutListener;
        initView();
        initListener(activity);
        applySkin();
    }

    private void initView() {
        FCResources mResource = FCResources.getInstance(getContext());
        setContentView(mResource.getLayoutId("bellefen_store_logout_dialog"));
        mContentLayout = findViewById(mResource.getId("bellefen_store_logout_layout_content"));
        mContentTv = findViewById(mResource.getId("bellefen_store_logout_tv_content"));
        mBackBtn = findViewById(mResource.getId("bellefen_store_logout_btn_back"));
        mLogoutBtn = findViewById(mResource.getId("bellefen_store_logout_btn_logout"));
        // Only outside touches are blocked; the back key still cancels, and onBackPressed routes
        // that to onCancel.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels the dialog before the listener hears about it, matching the
        // dismiss-then-notify order of the buttons.
        super.onBackPressed();

        if (mOnLogoutListener != null) {
            mOnLogoutListener.onCancel();
        }
    }

    private void initListener(final Activity ctx) {
        mBackBtn.setOnClickListener(v -> {
            dismiss();
            if (mOnLogoutListener != null) {
                mOnLogoutListener.onCancel();
            }
        });
        mLogoutBtn.setOnClickListener(v -> {
            dismiss();
            if (mOnLogoutListener != null) {
                mOnLogoutListener.onLogout();
            }
        });
    }

    /**
     * Needs initView to have run, since each Styleable pairs one of the found views with a style
     * constant.
     */
    private void applySkin() {
        Skin.apply(
                getContext(),
                new Skin.Styleable[]{
                        new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_C),
                        new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                        new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_SECONDARY),
                        new Skin.Styleable(mLogoutBtn, Skin.Style.BUTTON_SHORT)
                }
        );
    }
}
