/*
 * Shows a two-choice dialog for an account: generate an inherit code, or bind a third-party
 * account. The three-argument constructor keeps the activity, the account entity and the callback.
 * onCreate then builds the layout, wires the clicks and applies skin styles, in that order,
 * because applySkin needs the views that initView finds. The left button fetches the current code
 * through AccountInheritUtils.getInheritCode and, on success, swaps this dialog for
 * GenerateInheritCodeDialog. The right button closes this dialog and hands the same entity and
 * callback to BindThirdPartyAccountDialog.
 */
package com.bellefen.store.fcstore.auth.settings.inherit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;
import com.bellefen.store.fcstore.auth.model.AccountResult;
import com.bellefen.store.fcstore.auth.settings.AccountDialog;
import com.bellefen.store.fcstore.auth.settings.bind.BindThirdPartyAccountDialog;
import com.bellefen.store.fcstore.auth.utils.ClickUtils;

public class AccountInheritDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private AccountDialog.FunctionCallback mCallback;
    private AccountResult mEntity;

    private FCResources R;

    private ViewGroup rootLayout;
    private TextView title;
    private TextView content;
    private ImageView btnClose;
    private TextView btnLeft;
    private TextView btnRight;

    /**
     * Delegates to the two-argument constructor with the transparent dialog style, then stores
     * what onClick and applySkin use later. mActivity must be set before onCreate runs, because
     * both of those read it.
     */
    public AccountInheritDialog(Activity activity, AccountResult entity, AccountDialog.FunctionCallback callback) {
        this(activity, FCResources.getInstance(activity).getStyleId("FCBaseTransparentDialog"));
        mActivity = activity;
        mCallback = callback;
        mEntity = entity;
        R = FCResources.getInstance(activity);
    }

    /**
     * Only applies the theme; the activity, entity, callback and R are filled in by the
     * three-argument constructor after it delegates here.
     */
    public AccountInheritDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    // 样式
    private void applySkin() {
        // Pairs each view with a skin style, so every view must already be found; onCreate calls
        // this after initView for that reason.
        Skin.apply(mActivity, new Skin.Styleable[]{
                new Skin.Styleable(rootLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(title, Skin.Style.TITLE_A),
                new Skin.Styleable(content, Skin.Style.CONTENT_C1),
                new Skin.Styleable(btnClose, Skin.Style.ICON_CLOSE),
                new Skin.Styleable(btnLeft, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(btnRight, Skin.Style.BUTTON_SHORT)
        });
    }

    private void initView() {
        // The layout params come from dialog style B, which matches the DIALOG_B skin set on the
        // root layout in applySkin.
        setContentView(R.getLayout("bellefen_store_settings_account_inherit_dialog"), FCStyle.DialogStyle.B.getLayoutParams(getContext()));

        rootLayout = (ViewGroup) findViewById(R.getId("content_layout"));
        title = (TextView) findViewById(R.getId("title"));
        content = (TextView) findViewById(R.getId("content"));
        btnClose = (ImageView) findViewById(R.getId("close_button"));
        btnClose.setOnClickListener(this);
        btnLeft = (TextView) findViewById(R.getId("button_left"));
        btnLeft.setOnClickListener(this);
        btnRight = (TextView) findViewById(R.getId("button_right"));
        btnRight.setOnClickListener(this);
    }

    // 按钮点击
    @Override
    public void onClick(View v) {
        // Works out which button was pressed by comparing the clicked view's id with each stored
        // view's id.
        int vid = v.getId();
        if (vid == btnClose.getId()) {
            dismiss();
        } else if (vid == btnLeft.getId()) { // 生成帐号凭证
            // Sends reset false to get the current code, while the regenerate button in
            // GenerateInheritCodeDialog sends true; this dialog stays open while the request runs.
            AccountInheritUtils.getInheritCode(mActivity, false, new AccountInheritUtils.GetInheritCodeCallback() {
                @Override
                public void onSuccess(String inheritCode, String inheritPass, long expiredTime) {
                    // This dialog closes only on success; expiredTime is the remaining lifetime in
                    // seconds, read from remaining_seconds.
                    dismiss();
                    new GenerateInheritCodeDialog(mActivity, inheritCode, inheritPass, expiredTime).show();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Code 403 gets the cross-device message dialog; every other code, including
                    // -1 for an HTTP error and -2 for a failed decrypt, gets a toast, and this
                    // dialog stays open.
                    if (code ==403 ) {
                        AccountInheritMessageDialog dialog= new AccountInheritMessageDialog(mActivity,R.getString("bellefen_store_account_inherit_login_across_devices"),R.getString("bellefen_store_account_inherit_login_across_devices_tips"),R.getString("fcsdk_common_text_ok"));
                        dialog.show();
                    } else {
                        ToastUtils.showShortToast(mActivity,R.getString("bellefen_store_account_inherit_failed_tips"));
                    }
                }
            });
        } else if (vid == btnRight.getId()) { // 绑定第三方帐号
            // Dismissal happens before the ClickUtils.clickable check, so this dialog closes even
            // when that check stops the bind dialog from opening.
            dismiss();

            if (ClickUtils.clickable(btnRight)) {
                BindThirdPartyAccountDialog dialog = new BindThirdPartyAccountDialog(mActivity, mEntity, mCallback);
                dialog.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it, so only the buttons end it.
        setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }
}
