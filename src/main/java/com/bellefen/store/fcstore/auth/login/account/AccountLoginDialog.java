/*
 * Presents an account and password login dialog, with or without an entry area depending on
 * whether a LoginEntryInterface was given, and hands submitted values to AccountLoginUtils.
 * onCreate builds the views and then applies the skin; the submit button checks the inherited
 * agreement flag before starting login, and the forgotten-password button swaps this dialog for a
 * ForgetPasswordDialog until that one closes. The "inherit" login method changes the input hints
 * and hides the forgotten-password button.
 */
package com.bellefen.store.fcstore.auth.login.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.interfaces.LoginEntryInterface;
import com.bellefen.store.fcstore.auth.login.LoginEntryDialog;
import com.bellefen.store.fcstore.auth.utils.AuthUtils;
import com.bellefen.store.fcstore.auth.utils.ClickUtils;

public class AccountLoginDialog extends LoginEntryDialog implements View.OnClickListener {

    /**
     * Used both to build the title string key and as the login method sent on submit.
     */
    private final String loginMethod;
    /**
     * Read once from the manifest meta-data flag fcsdk_account_icon_hidden, defaulting to false.
     */
    private final boolean accountIconHidden;

    private ViewGroup dialogLayout;
    private ImageView titleIcon;
    private TextView titleText;

    private EditText accountInput;
    private EditText passwordInput;
    private TextView forgotPasswordButton;

    private TextView submitButton;

    public AccountLoginDialog(Context context, String loginMethod) {
        super(context);
        this.loginMethod = loginMethod;
        this.accountIconHidden = isAccountIconHidden(context);
    }

    public AccountLoginDialog(Context context, LoginEntryInterface loginEntry, String loginMethod) {
        super(context, loginEntry, loginMethod);
        this.loginMethod = loginMethod;
        this.accountIconHidden = isAccountIconHidden(context);
    }

    private void applySkin() {
        // Without an available skin, the layout's own styling stays as is.
        if (!Skin.available(mContext)) {
            return;
        }

        // Base-class entry views are styled before this dialog's own views.
        applyEntrySkin();

        Skin.Styleable[] styleables = new Skin.Styleable[] {
                new Skin.Styleable(dialogLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleIcon, Skin.Style.ICON_ACCOUNT_LOGIN),
                new Skin.Styleable(titleText, Skin.Style.TITLE_B1),
                new Skin.Styleable(accountInput, Skin.Style.INPUT),
                new Skin.Styleable(passwordInput, Skin.Style.INPUT),
                new Skin.Styleable(forgotPasswordButton, Skin.Style.CONTENT_C2),
                new Skin.Styleable(submitButton, Skin.Style.BUTTON_LONG),
        };

        Skin.apply(mContext, styleables);
    }

    private void initView() {
        // A null entry interface selects the plain layout; otherwise the layout with the entry
        // area is used.
        setContentView(R.getLayout(mLoginEntry == null ? "bellefen_store_auth_account_login_dialog" : "bellefen_store_auth_account_login_entry_dialog"),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dialogLayout = findViewById(R.getId("dialog_layout"));

        titleIcon = findViewById(R.getId("title_icon"));
        titleText = findViewById(R.getId("title_text"));

        // The key is built from the login method, e.g. "inherit" gives
        // bellefen_store_auth_login_type_inherit.
        titleText.setText(R.getString("bellefen_store_auth_login_type_" + loginMethod));

        // With the icon hidden, the title gets wrap-content parameters with centre gravity so it
        // sits centred on its own.
        if (accountIconHidden) {
            titleIcon.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            titleText.setLayoutParams(layoutParams);
        }

        // Must follow the dialogLayout lookup, since the base class receives that layout as its
        // argument.
        initEntryView(dialogLayout);

        setAccountPasswordLayout();

        submitButton = findViewById(R.getId("submit_button"));
        submitButton.setOnClickListener(this);
    }

    private boolean isAccountIconHidden(Context context) {
        return AppUtil.getMetaDataBoolean(context, "fcsdk_account_icon_hidden", false);
    }

    private void onSubmitClicked() {
        // Without agreement only a toast appears; with it, AccountLoginUtils checks the fields and
        // runs the Runnable to show progress only when both are non-blank.
        if (mAgreementChecked) {
            AccountLoginUtils.getInstance(mContext).startLogin(loginMethod, accountInput.getText().toString(), passwordInput.getText().toString(), new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });
        } else {
            ToastUtils.showShortToast(mContext, R.getString("bellefen_store_auth_agreement_confirm_warning"));
        }
    }

    private void setAccountPasswordLayout() {
        accountInput = findViewById(R.getId("account_input"));
        // The hint depends on whether mobile login is enabled; the inherit branch below overrides
        // it.
        accountInput.setHint(R.getString(AuthUtils.isMobileLoginEnabled() ? "bellefen_store_auth_account_account_hint" : "bellefen_store_auth_account_account_hint_no_phone"));

        passwordInput = findViewById(R.getId("password_input"));
        forgotPasswordButton = findViewById(R.getId("forgot_password_button"));
        forgotPasswordButton.setOnClickListener(this);

        if ("inherit".equals(loginMethod)) {
            accountInput.setHint(R.getString("bellefen_store_account_inherit_account_hint"));
            passwordInput.setHint(R.getString("bellefen_store_account_inherit_password_hint"));

            forgotPasswordButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; ids not matched below are ignored here.
        super.onClick(v);
        int id = v.getId();
        if (id == submitButton.getId()) {
            onSubmitClicked();
        } else if (id == forgotPasswordButton.getId() && ClickUtils.clickable(submitButton)) {
            ForgetPasswordDialog dialog = new ForgetPasswordDialog(mContext);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Re-showing on dismiss returns the user to this same dialog after the
                    // forgotten-password one closes.
                    AccountLoginDialog.this.show();
                }
            });
            // This dialog is hidden before the other is shown, so only one is visible at a time.
            AccountLoginDialog.this.dismiss();
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Neither the back key nor taps outside close this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // initView must come first because applySkin styles the fields it assigns.
        initView();
        applySkin();
    }

    @Override
    public void setLoginAccount(String account) {
        // Before onCreate the input does not exist yet, so the account is dropped.
        if (accountInput != null) {
            accountInput.setText(account);
        }
    }
}
