/*
 * Offers two ways to carry an account over. The left button asks the server for a transfer code;
 * on success it replaces this dialog with one that shows the code, the password and the time left.
 * The right button replaces this dialog with the third-party binding dialog and hands on the
 * account result and callback it was built with. A close icon just dismisses. The activity is kept
 * so that follow-up dialogs and toasts can still be opened from the request callbacks after this
 * dialog is gone.
 */
package com.obtarel.store.dstore.auth.settings.inherit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.dstore.auth.model.AccountResult;
import com.obtarel.store.dstore.auth.settings.AccountDialog;
import com.obtarel.store.dstore.auth.settings.bind.BindThirdPartyAccountDialog;

public class AccountInheritDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private AccountDialog.FunctionCallback mCallback;
    private AccountResult mEntity;

    private ViewGroup rootLayout;
    private TextView title;
    private TextView content;
    private ImageView btnClose;
    private TextView btnLeft;
    private TextView btnRight;

    private LCXResources R;

    /**
     * The entity and callback are not used by this dialog itself; they are only passed on to the
     * binding dialog.
     */
    public AccountInheritDialog(Activity activity, AccountResult entity, AccountDialog.FunctionCallback callback) {
        this(activity, LCXResources.getInstance(activity).getStyleId("LCMBaseTransparentDialog"));
        mActivity = activity;
        mCallback = callback;
        mEntity = entity;
        R = LCXResources.getInstance(activity);
    }

    public AccountInheritDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside does not dismiss it, so the user has to use the close icon or one of
        // the two actions.
        setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }

    private void initView(){
        setContentView(R.getLayoutId("dena_store_tw_settings_account_inherit_dialog"));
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

    private void applySkin() {
        Skin.apply(mActivity, new Skin.Styleable[]{
                new Skin.Styleable(rootLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(title, Skin.Style.TITLE_A),
                new Skin.Styleable(content, Skin.Style.CONTENT_C1),
                new Skin.Styleable(btnClose, Skin.Style.ICON_CLOSE),
                new Skin.Styleable(btnLeft, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(btnRight, Skin.Style.BUTTON_SHORT)});
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == btnClose.getId()) {
            dismiss();
        } else if(id == btnLeft.getId()) {
            //取得继承码
            AccountInheritUtils.getInheritCode(mActivity, false, new AccountInheritUtils.GetInheritCodeCallback() {
                @Override
                public void onSuccess(String code, String pass, long remain) {
                    dismiss();
                    GenerateInheritCodeDialog generateDialog = new GenerateInheritCodeDialog(mActivity, code, pass, remain);
                    generateDialog.show();
                }

                @Override
                public void onFailure(int code, String message) {
                    // A 403 from the server gets a dedicated message dialog about logging in
                    // across devices. Every other failure, including the helper's local -1 and -2
                    // codes, gets a generic toast.
                    if (code == 403) {
                        AccountInheritMessageDialog dialog = new AccountInheritMessageDialog(mActivity,
                                R.getString("dena_store_tw_account_inherit_login_across_devices"),
                                R.getString("dena_store_tw_account_inherit_login_across_devices_tips"),
                                R.getString("dena_store_tw_account_inherit_login_across_devices_ok"));
                        dialog.show();
                    } else {
                        ToastUtils.showShortToast(mActivity, R.getString("dena_store_tw_account_inherit_failed_tips"));
                    }
                }
            });
        } else if(id == btnRight.getId()) {
            // This dialog closes before the binding dialog opens, so only one of them is on
            // screen.
            dismiss();
            //跳转第三方绑定页面
            BindThirdPartyAccountDialog bindDialog = new BindThirdPartyAccountDialog(mActivity, mEntity, mCallback);
            bindDialog.show();
        }
    }
}
