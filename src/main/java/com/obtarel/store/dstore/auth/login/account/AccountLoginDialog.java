/*
 * Shows a login dialog that cannot be cancelled. It collects an account and a password for a given
 * login method and passes them to AccountLoginUtils on submit. The constructors read the
 * icon-hidden flag. onCreate inflates one of two layouts, wires the views, then applies skin
 * styles to those same views. show sets the window type just before display. Clicks go to the base
 * dialog first and are then routed to submit or to the forgot-password dialog. Submit only
 * proceeds while mAgreementChecked is set, and the progress dialog appears only after
 * AccountLoginUtils accepts the input.
 */
package com.obtarel.store.dstore.auth.login.account;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.dstore.auth.login.LoginEntryDialog;
import com.obtarel.store.dstore.auth.login.LoginEntryInterface;

public class AccountLoginDialog extends LoginEntryDialog implements View.OnClickListener {

    private EditText accountInput;
    private EditText passwordInput;
    private TextView forgotPasswordButton;
    private TextView submitButton;
    /**
     * Fixed at construction from the lcx_account_icon_hidden flag, which defaults to false; when
     * true, the title icon is removed and the title is centered.
     */
    private boolean accountIconHidden;
    private TextView titleText;
    private ImageView titleIcon;
    /**
     * Used to build the title resource key and sent as the login method on submit; the value
     * "inherit" also switches the hints and hides forgot-password.
     */
    private final String loginMethod;
    private ViewGroup dialogLayout;

    public AccountLoginDialog(Context context, String loginMethod) {
        super(context);
        this.loginMethod = loginMethod;
        accountIconHidden = isAccountIconHidden(context);
    }

    public AccountLoginDialog(Context context, LoginEntryInterface loginEntryInterface, String loginMethod) {
        super(context, loginEntryInterface, loginMethod);
        this.loginMethod = loginMethod;
        accountIconHidden = isAccountIconHidden(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot dismiss the dialog, so it only closes from code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The views must be looked up before applySkin runs, because it styles these same fields
        // and would otherwise receive nulls.
        initView();
        applySkin();
    }

    @Override
    public void show() {
        // The window type is set before super.show because it takes effect when the window is
        // added.
        setWindowType();
        super.show();
    }

    private void setWindowType() {
        Window w = getWindow();
        if (w != null) {
            // The shared rating state is read on every show, so the chosen type can differ from
            // one show to the next.
            if (CommonCapabilities.getInstance().isRatingShowing()) {
                // Stay above the rating overlay
                w.setType(1999);
            } else {
                w.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            }
        }
    }

    private void initView() {
        // When mLoginEntry is null the plain account layout is used; otherwise the entry variant
        // is used, whose extra parts initEntryView sets up below.
        int layoutId = mLoginEntry == null ? R.getLayoutId("dena_store_auth_account_login_dialog") :
                R.getLayoutId("dena_store_auth_account_login_entry_dialog");
        setContentView(layoutId);

        dialogLayout = findViewById(R.getId("dialog_layout"));
        titleIcon = findViewById(R.getId("title_icon"));
        titleText = findViewById(R.getId("title_text"));
        // The title key is built from loginMethod; for example, "inherit" gives
        // dena_store_auth_login_type_inherit.
        titleText.setText(R.getString("dena_store_auth_login_type_" + loginMethod));

        if (accountIconHidden) {
            titleIcon.setVisibility(View.GONE);
            // New wrap-content params replace the title's existing ones; they are LinearLayout
            // params, so the title's parent must be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            titleText.setLayoutParams(layoutParams);
        }

        // The base class sets up the shared entry views inside dialogLayout before the account
        // fields are wired.
        initEntryView(dialogLayout);
        setAccountPasswordLayout();

        submitButton = findViewById(R.getId("submit_button"));
        submitButton.setOnClickListener(this);
    }

    private void setAccountPasswordLayout() {
        accountInput = findViewById(R.getId("account_input"));
        passwordInput = findViewById(R.getId("password_input"));
        forgotPasswordButton = findViewById(R.getId("forgot_password_button"));
        forgotPasswordButton.setOnClickListener(this);

        // In inherit mode the hints change and the forgot-password link becomes invisible, which
        // also stops it from receiving clicks.
        if ("inherit".equals(loginMethod)) {
            accountInput.setHint(R.getString("dena_store_tw_account_inherit_account_hint"));
            passwordInput.setHint(R.getString("dena_store_tw_account_inherit_password_hint"));
            forgotPasswordButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setLoginAccount(String account) {
        // Covers calls made before onCreate has run initView; in that case the account is dropped.
        if (accountInput != null)
            accountInput.setText(account);
    }

    private void onSubmitClicked() {
        // Nothing is sent until the base dialog's agreement flag is set; otherwise only a warning
        // toast appears.
        if (mAgreementChecked) {
            String account = this.accountInput.getText().toString();
            String password = this.passwordInput.getText().toString();
            // The raw text is passed untrimmed; AccountLoginUtils checks and trims it, and runs
            // this runnable to show progress only if both fields are non-blank.
            AccountLoginUtils.getInstance(mContext).startLogin(loginMethod, account, password, new Runnable() {
                @Override
                public void run() {
                    AccountLoginDialog.this.showProgressDialog();
                }
            });
        } else
            ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_agreement_confirm_warning"));
    }

    private boolean isAccountIconHidden(Context context) {
        return AppUtil.getMetaDataBoolean(context, "lcx_account_icon_hidden", false);
    }

    private void applySkin() {
        // With no skin available, the layout keeps its own styling and applyEntrySkin is skipped
        // as well.
        if (!Skin.available(mContext))
            return;
        applyEntrySkin();
        Skin.Styleable[] styleable = new Skin.Styleable[]{
                new Skin.Styleable(dialogLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleIcon, Skin.Style.ICON_ACCOUNT_LOGIN),
                new Skin.Styleable(titleText, Skin.Style.TITLE_B1),
                new Skin.Styleable(accountInput, Skin.Style.INPUT),
                new Skin.Styleable(passwordInput, Skin.Style.INPUT),
                new Skin.Styleable(forgotPasswordButton, Skin.Style.CONTENT_C2),
                new Skin.Styleable(submitButton, Skin.Style.BUTTON_LONG)
        };
        Skin.apply(mContext, styleable);
    }

    @Override
    public void onClick(View v) {
        // The base dialog handles its own views first, so the id checks below only match this
        // dialog's two buttons.
        super.onClick(v);
        int id = v.getId();
        if (id == submitButton.getId())
            onSubmitClicked();
        else if (id == forgotPasswordButton.getId())
            new ForgetPasswordDialog(mContext).show();
    }
}
