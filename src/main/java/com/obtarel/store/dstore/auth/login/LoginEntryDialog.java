/*
 * Base for the login dialogs that LoginEntryManager opens, which includes MobileLoginDialog and
 * AccountLoginDialog. It wires up the shared back button, the optional agreement checkbox and its
 * two agreement links, skinning, and a progress spinner. Everything else goes to an optional
 * LoginEntryInterface. With no entry the dialog stands alone: the agreement counts as accepted,
 * and back dismisses the dialog and then calls the OnBackClickListener. With an entry, the entry
 * is initialised in the constructor, is told about each agreement change, builds and skins its own
 * views, and receives every click this class does not handle. initEntryView must run after the
 * content view is set and before any click arrives, because onClick reads backButton.
 */
package com.obtarel.store.dstore.auth.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.store.common.ui.CommonProgressDialog;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.menubar.MenuBarController;
import com.obtarel.store.dstore.menubar.ui.MenuBarAgreementDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class LoginEntryDialog extends Dialog implements View.OnClickListener {
    protected final Context mContext;
    /**
     * Name-based resource lookup: ids, styles and strings are resolved at runtime from string keys
     * such as "back_button".
     */
    protected final LCXResources R;

    //Agreement
    protected boolean mAgreementChecked;
    private ImageView backButton;
    /**
     * The agreement views are looked up only when showAgreementLayout() is true; otherwise they
     * stay null, which is why onClick null-checks them.
     */
    private View checkboxLayout;
    private CheckBox checkbox;
    private TextView agreementText1;
    private TextView agreementText2;
    private TextView agreement1;
    private TextView agreement2;

    /**
     * Null when the dialog is opened without the entry flow, as LoginEntryManager.showLoginDialog
     * does; every use checks for that.
     */
    protected LoginEntryInterface mLoginEntry;
    private OnBackClickListener mOnBackClickListener;

    //ProgressDialog
    private CommonProgressDialog mProgressDialog;

    protected LoginEntryDialog(Context context) {
        this(context, LCXResources.getInstance(context).getStyleId("LCMBaseTransparentDialog"));
    }

    /**
     * loginEntry.init runs inside the base constructor, so a subclass's own fields are not yet set
     * when init receives this dialog. A null entry leaves the dialog in standalone mode.
     */
    protected LoginEntryDialog(Context context, LoginEntryInterface loginEntry, String lastMethod) {
        this(context, LCXResources.getInstance(context).getStyleId("LCMBaseTransparentDialog"));
        if (loginEntry != null) {
            this.mLoginEntry = loginEntry;
            loginEntry.init(context, this, lastMethod);
        }
    }

    protected LoginEntryDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        R = LCXResources.getInstance(context);
    }

    protected void initEntryView(ViewGroup viewGroup) {
        //general
        backButton = (ImageView) findViewById(R.getId("back_button"));
        // Standalone mode shows no agreement, and back goes through onClick, which acts only when
        // an OnBackClickListener has been set.
        if (mLoginEntry == null) {
            mAgreementChecked = true;
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
        } else {
            // With an entry, back uses the entry's own navigation, and the button is hidden when
            // the entry reports nothing to go back to.
            if (mLoginEntry.canGoBack()) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoginEntry.goBack();
                    }
                });
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
            //agreement
            setAgreementLayout();

            // Agreement state is passed to the entry before its views are built, so initView
            // already sees the current value.
            mLoginEntry.initView(viewGroup);
        }
    }

    protected abstract void setLoginAccount(String userLabel);

    private void setAgreementLayout() {
        // A hidden agreement counts as accepted so it never blocks login; INVISIBLE, unlike GONE,
        // keeps the layout's space so the views around it keep their positions.
        if (!showAgreementLayout()) {
            setAgreementChecked(true);
            //invisible rather than gone.
            this.findViewById(R.getId("agreement_layout")).setVisibility(View.INVISIBLE);
        } else {
            setAgreementChecked(false);
            //setup view
            checkboxLayout = this.findViewById(R.getId("checkbox_layout"));
            checkbox = (CheckBox) findViewById(R.getId("agreement_checkbox"));
            // The checkbox itself ignores taps; the whole checkbox_layout row is the touch target
            // and drives it through onCheckboxClicked.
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
    }

    /**
     * The agreement is shown only when there is an entry, the region is CN, and the menu bar's
     * agreement interface exists and reports agreements as available.
     */
    private boolean showAgreementLayout() {
        return mLoginEntry != null && CommonCapabilities.getInstance().isRegionCN()
                && MenuBarController.getAgreementInterface() != null
                && MenuBarController.getAgreementInterface().agreementAvailable();
    }

    /**
     * Keeps the local flag and the entry's copy in step, so agreement changes should go through
     * here rather than writing mAgreementChecked directly.
     */
    private void setAgreementChecked(boolean h) {
        mAgreementChecked = h;
        if (mLoginEntry != null) mLoginEntry.setAgreementChecked(mAgreementChecked);
    }

    /**
     * The row is disabled during the toggle and re-enabled afterwards; for example, unchecked
     * becomes checked, the entry is told, and then the checkbox is redrawn to match.
     */
    private void onCheckboxClicked() {
        boolean h = !mAgreementChecked;
        checkboxLayout.setEnabled(false);
        setAgreementChecked(h);
        checkbox.setChecked(mAgreementChecked);
        checkboxLayout.setEnabled(true);
    }

    /**
     * Closes any open agreement dialog first, then opens index 0 for the privacy agreement or 1
     * for the user agreement. Other types do nothing, and a missing interface is only logged.
     */
    private void onAgreementClicked(String agreementType) {
        MenuBarAgreementDialog.close();
        if (MenuBarController.getAgreementInterface() != null) {
            if (MenuBarController.getAgreementInterface().agreementAvailable()) {
                if ("com.obtarel.lcm.privacy_agreement".equals(agreementType)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 0);
                } else if ("com.obtarel.lcm.user_agreement".equals(agreementType)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 1);
                }
            }
        } else {
            StoreLog.e("Failed to show agreement.");
        }
    }

    /**
     * The agreement views are skinned only under the same condition that assigned them in
     * setAgreementLayout; the entry then skins its own views.
     */
    protected void applyEntrySkin() {
        List<Skin.Styleable> styleables = new ArrayList<>();
        styleables.add(new Skin.Styleable(backButton, Skin.Style.ICON_BACK));
        if (showAgreementLayout()) {
            styleables.addAll(Arrays.asList(
                    new Skin.Styleable(checkbox, Skin.Style.CHECKBOX),
                    new Skin.Styleable(agreementText1, Skin.Style.CONTENT_C1),
                    new Skin.Styleable(agreementText2, Skin.Style.CONTENT_C1),
                    new Skin.Styleable(agreement1, Skin.Style.CONTENT_C2),
                    new Skin.Styleable(agreement2, Skin.Style.CONTENT_C2)
            ));
        }
        Skin.apply(mContext, styleables);
        if (mLoginEntry != null) {
            mLoginEntry.applySkin();
        }
    }

    /**
     * Created once and reused. Because it is not cancelable, each show needs a matching
     * dismissProgressDialog, which LoginEntryManager calls on both success and failure.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing if the spinner was never created or is already hidden.
     */
    public void dismissProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public interface OnBackClickListener {
        void onBackClick(DialogInterface dialog);
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        mOnBackClickListener = onBackClickListener;
    }

    @Override
    public void onClick(View v) {
        // Back is matched first. Without an OnBackClickListener it does nothing and the dialog
        // stays open; otherwise the dialog is dismissed before the listener runs. Clicks not
        // matched here go to the entry, if there is one.
        int vId = v.getId();
        if (vId == backButton.getId()) {
            if (mOnBackClickListener != null) {
                dismiss();
                mOnBackClickListener.onBackClick(this);
            }
        } else if (checkboxLayout != null && vId == checkboxLayout.getId()) {
            onCheckboxClicked();
        } else if (agreement1 != null && vId == agreement1.getId()) {
            onAgreementClicked("com.obtarel.lcm.privacy_agreement");
        } else if (agreement2 != null && vId == agreement2.getId()) {
            onAgreementClicked("com.obtarel.lcm.user_agreement");
        } else {
            if (mLoginEntry != null)
                mLoginEntry.onClick(v);
        }
    }
}
