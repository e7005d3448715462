/*
 * Shows the available login methods in a full-screen grid dialog that the user cannot cancel. A
 * tap either opens another entry dialog through LoginEntryManager or logs in directly through
 * LoginManager. onCreate calls initView, which builds every view and sets mAgreementChecked, and
 * then applySkin, which styles the views that were built. applySkin and setAgreementLayout both
 * depend on showAgreementLayout, so the agreement row and its fields exist only when the region is
 * CN and the agreement interface is present and available. A back button appears only when a
 * previous login method was passed in, and it reopens that method's entry dialog.
 */
package com.bellefen.store.fcstore.auth.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.RatingUtils;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.ui.CommonProgressDialog;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.LoginManager;
import com.bellefen.store.fcstore.auth.login.adapter.LoginEntryMethodsAdapter;
import com.bellefen.store.fcstore.auth.login.bean.LoginTypeBean;
import com.bellefen.store.fcstore.menubar.MenuBarController;
import com.bellefen.store.fcstore.menubar.ui.MenuBarAgreementDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginEntryMethodsDialog extends Dialog implements View.OnClickListener {
    /**
     * Resolves layouts, ids, strings and styles by name at runtime instead of through generated
     * constants.
     */
    private final FCResources R;
    private final Context mContext;
    private final List<LoginTypeBean> mData;
    private final String mLastMethod;
    /**
     * Gates direct logins in the grid handler. It is true whenever the agreement row is hidden,
     * and otherwise false until the checkbox row is toggled.
     */
    private boolean mAgreementChecked;
    /**
     * Created lazily by showProgressDialog and reused for later calls.
     */
    private CommonProgressDialog mProgressDialog;


    private RelativeLayout dialogLayout;
    private TextView title;
    private ImageView backButton;
    private CheckBox checkbox;
    private View checkboxLayout;
    private TextView agreementText1;
    private TextView agreementText2;
    private TextView agreement1;
    private TextView agreement2;

    public LoginEntryMethodsDialog(Context context, List<LoginTypeBean> data, String lastMethod) {
        super(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
        mContext = context;
        R = FCResources.getInstance(mContext);
        mData = data;
        mLastMethod = lastMethod;
    }

    /**
     * The agreement views are styled only when the agreement row is shown, because
     * setAgreementLayout leaves those fields null otherwise.
     */
    private void applySkin() {
        if (Skin.available(mContext)) {
            List<Skin.Styleable> targets = new ArrayList<>();
            targets.add(new Skin.Styleable(dialogLayout, Skin.Style.DIALOG_B));
            targets.add(new Skin.Styleable(title, Skin.Style.TITLE_B1));
            targets.add(new Skin.Styleable(backButton, Skin.Style.ICON_BACK));
            if (showAgreementLayout()) {
                targets.addAll(Arrays.asList(new Skin.Styleable[]{
                        new Skin.Styleable(checkbox, Skin.Style.CHECKBOX),
                        new Skin.Styleable(agreementText1, Skin.Style.CONTENT_C1),
                        new Skin.Styleable(agreementText2, Skin.Style.CONTENT_C1),
                        new Skin.Styleable(agreement1, Skin.Style.CONTENT_C2),
                        new Skin.Styleable(agreement2, Skin.Style.CONTENT_C2)}));
            }
            Skin.apply(mContext, targets);
        }
    }

    /**
     * Reopens the entry dialog for mLastMethod with no callback, and closes this dialog only when
     * LoginEntryManager reports a switch, so a failed switch leaves this dialog on screen.
     */
    private void goBack() {
        boolean switched = LoginEntryManager.getInstance()
                .showEntryDialog(mContext, null, mLastMethod, null);
        if (switched) {
            dismiss();
        }
    }

    private void initView() {
        setContentView(R.getLayout("bellefen_store_auth_login_entry_methods_dialog"),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        dialogLayout = (RelativeLayout) findViewById(R.getId("dialog_layout"));

        title = (TextView) findViewById(R.getId("title"));

        backButton = (ImageView) findViewById(R.getId("back_button"));
        // The back button exists only when there is a previous method to return to.
        if (!TextUtils.isEmpty(mLastMethod)) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

        // Must run before the grid listener can fire, because it sets mAgreementChecked and finds
        // the agreement views.
        setAgreementLayout();

        View gridLayout = findViewById(R.getId("grid_layout"));
        RelativeLayout.LayoutParams gridLayoutParams = (RelativeLayout.LayoutParams) gridLayout.getLayoutParams();
        // Fewer than nine methods get a 22dp bottom margin: for example, 8 items get 22dp and 9 or
        // more get 0.
        gridLayoutParams.bottomMargin = mData.size() < 9 ? DeviceUtil.dip2px(mContext, 22f) : 0;
        gridLayout.setLayoutParams(gridLayoutParams);

        GridView gridView = (GridView) findViewById(R.getId("grid_view"));
        gridView.setAdapter(new LoginEntryMethodsAdapter(mContext, mData));
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The callback is read when the item is tapped, not when the dialog is built.
                LoginCallBack loginCallBack = LoginEntryManager.getInstance().getLoginCallBack();

                String loginMethod = mData.get(position).getLoginMethod();
                // These methods open their own entry dialog; the others log in directly.
                if ("pwd".equals(loginMethod) ||
                        "mobile".equals(loginMethod) ||
                        "inherit".equals(loginMethod) ||
                        "mobileAuth".equals(loginMethod)) {
                    // These methods skip the agreement check and hand off to their own entry
                    // dialog. This dialog closes only if that switch succeeds.
                    boolean switched = LoginEntryManager.getInstance()
                            .showEntryDialog(mContext, mLastMethod, loginMethod, loginCallBack);
                    if (switched) {
                        dismiss();
                    }
                } else if (mAgreementChecked) {
                    // Casts the context, so a dialog created with a non-Activity context would
                    // throw ClassCastException here.
                    LoginManager.getInstance().login((Activity) mContext, loginMethod, loginCallBack);
                } else {
                    ToastUtils.showShortToast(mContext, R.getString("bellefen_store_auth_agreement_confirm_warning"));
                }
            }
        });

        // Runs after setContentView so that the window's decor view already exists.
        setWindowFullscreen();

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // When rating is allowed, any open rating view is closed and a new one is anchored
                // to this dialog's decor view.
                if (RatingUtils.canShow()) {
                    Window window = ((Dialog) dialogInterface).getWindow();
                    if (window != null) {
                        RatingUtils.close();
                        RatingUtils.show(window.getDecorView());
                    }
                }
            }
        });
    }

    /**
     * Closes the menu-bar agreement dialog first. Privacy maps to index 0 and user agreement to
     * index 1. If the interface exists but is unavailable, the tap does nothing.
     */
    private void onAgreementClicked(String agreementName) {
        MenuBarAgreementDialog.close();
        if (MenuBarController.getAgreementInterface() != null) {
            if (MenuBarController.getAgreementInterface().agreementAvailable()) {
                if ("privacy_agreement".equals(agreementName)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 0);
                } else if ("user_agreement".equals(agreementName)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 1);
                }
            }
        } else {
            StoreLog.e("Failed to show agreement.");
        }
    }

    private void onCheckboxClicked() {
        // The row is disabled while the flag and the checkbox are brought back into step, then
        // re-enabled.
        checkboxLayout.setEnabled(false);
        mAgreementChecked = !mAgreementChecked;

        checkbox.setChecked(mAgreementChecked);

        checkboxLayout.setEnabled(true);
    }

    private void setAgreementLayout() {
        // When the row is hidden it stays INVISIBLE, so it still takes up space, and the flag is
        // forced to true so direct logins are not blocked.
        if (!showAgreementLayout()) {
            mAgreementChecked = true;
            findViewById(R.getId("agreement_layout")).setVisibility(
                    View.INVISIBLE);
            return;
        }

        mAgreementChecked = false;
        checkboxLayout = findViewById(R.getId("checkbox_layout"));
        checkbox = (CheckBox) findViewById(R.getId("agreement_checkbox"));
        // The checkbox ignores taps, so the surrounding row is the only way to toggle it, keeping
        // it in step with mAgreementChecked.
        checkbox.setClickable(false);
        checkbox.setChecked(mAgreementChecked);
        agreementText1 = (TextView) findViewById(R.getId("agreement_text_1"));
        agreementText2 = (TextView) findViewById(R.getId("agreement_text_2"));
        agreement1 = (TextView) findViewById(R.getId("agreement_1"));
        agreement1.setOnClickListener(this);
        agreement2 = (TextView) findViewById(R.getId("agreement_2"));
        agreement2.setOnClickListener(this);

        checkboxLayout.setOnClickListener(this);
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, so bars swiped into view hide
     * again, and stretches the window to fill the screen.
     */
    private void setWindowFullscreen() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attrs);
        }
    }

    /**
     * All three conditions must hold. A null agreement interface hides the row instead of failing.
     */
    private boolean showAgreementLayout() {
        return CommonCapabilities.getInstance().isRegionCN() &&
                MenuBarController.getAgreementInterface() != null &&
                MenuBarController.getAgreementInterface().agreementAvailable();
    }

    /**
     * Does nothing if the progress dialog was never created or is not showing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Null checks are needed because the agreement views exist only when the agreement row is
        // shown.
        if (checkboxLayout != null && id == checkboxLayout.getId()) {
            onCheckboxClicked();
        } else if (agreement1 != null && id == agreement1.getId()) {
            onAgreementClicked("privacy_agreement");
        } else if (agreement2 != null && id == agreement2.getId()) {
            onAgreementClicked("user_agreement");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and touches outside the dialog cannot close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }
}
