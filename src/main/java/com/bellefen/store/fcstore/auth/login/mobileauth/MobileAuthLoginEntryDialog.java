/*
 * Abstract full-screen, transparent login dialog that hosts an optional LoginEntryInterface and,
 * in the CN region, a user-agreement checkbox line. The three-argument constructor attaches the
 * entry and hands it this dialog through init. Subclasses then set their layout and call
 * initEntryView, which wires the back button, builds the agreement line, lets the entry add its
 * icon row and makes the window immersive. The agreement state lives in mAgreementChecked and is
 * mirrored into the entry through setAgreementChecked, so the entry's direct logins follow the
 * checkbox. applyEntrySkin restyles the back button, the agreement views and the entry, and a
 * lazily created progress dialog covers pending work.
 */
package com.bellefen.store.fcstore.auth.login.mobileauth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.RatingUtils;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.widgets.Span;
import com.bellefen.fcsdk.sdk.common.widgets.SpanTextView;
import com.bellefen.store.common.interfaces.LoginEntryInterface;
import com.bellefen.store.common.ui.CommonProgressDialog;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.login.LoginEntryDialog;
import com.bellefen.store.fcstore.menubar.MenuBarController;
import com.bellefen.store.fcstore.menubar.ui.MenuBarAgreementDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MobileAuthLoginEntryDialog extends Dialog implements View.OnClickListener {
    /**
     * Starts false. It becomes true when there is no entry or no agreement line; otherwise it is
     * toggled by the checkbox or by the first agreement span.
     */
    protected boolean mAgreementChecked;
    protected final Context mContext;
    protected final FCResources R;
    private ImageView backButton;
    private CheckBox checkbox;
    private SpanTextView agreementText;
    private LoginEntryDialog.OnBackClickListener mOnBackClickListener;
    private CommonProgressDialog mProgressDialog;
    /**
     * Null when the dialog is built without an entry; initEntryView, setAgreementChecked,
     * applyEntrySkin and onClick all branch on this.
     */
    protected LoginEntryInterface mLoginEntry;

    public MobileAuthLoginEntryDialog(Context context) {
        this(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
    }

    public MobileAuthLoginEntryDialog(Context context, int style) {
        super(context, style);
        R = FCResources.getInstance(context);
        mContext = context;
    }

    /**
     * 合规用户协议 & 隐私政策框
     */
    private List<Span> getSpans() {
        // Four spans in reading order: a plain lead-in whose tap toggles the checkbox, the
        // privacy-policy link, a plain joiner and the user-agreement link. Spaces are added to the
        // plain parts so the links read as separate words.
        List<Span> spans = new ArrayList<>();

        Span span0 = new Span(R.getString("bellefen_store_auth_agreement_confirm_text_0") + " ",
                Span.Type.NORMAL);
        span0.setOnClickListener(v -> {
            v.setClickable(false);
            onCheckboxClicked();
            v.setClickable(true);
        });

        spans.add(span0);

        Span span1 = new Span(R.getString("bellefen_store_auth_agreement_confirm_text_1"),
                Span.Type.FEATURED);
        span1.setOnClickListener(v -> {
            v.setClickable(false);
            onAgreementClicked("privacy_agreement");
            v.setClickable(true);
        });

        spans.add(span1);

        Span span2 = new Span(" " + R.getString("bellefen_store_auth_agreement_confirm_text_2") + " ",
                Span.Type.NORMAL);
        spans.add(span2);

        Span span3 = new Span(R.getString("bellefen_store_auth_agreement_confirm_text_3"),
                Span.Type.FEATURED);
        span3.setOnClickListener(v -> {
            v.setClickable(false);
            onAgreementClicked("user_agreement");
            v.setClickable(true);
        });

        spans.add(span3);

        return spans;
    }

    /**
     * 显示合规用户协议 & 隐私政策框
     */
    private void onAgreementClicked(String agreementType) {
        // Any agreement dialog that is already open is closed first. Privacy maps to page 0 and
        // the user agreement to page 1. Nothing happens when the interface reports agreements
        // unavailable, and only a missing interface is logged.
        MenuBarAgreementDialog.close();

        if (MenuBarController.getAgreementInterface() != null) {
            if (MenuBarController.getAgreementInterface().agreementAvailable()) {
                if ("privacy_agreement".equals(agreementType)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 0);
                } else if ("user_agreement".equals(agreementType)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 1);
                }
            }
        } else {
            StoreLog.e("Failed to show agreement.");
        }
    }

    /**
     * 电子协议选中的回调。
     */
    private void onCheckboxClicked() {
        // Flips the stored state, pushes it to the entry, then syncs the checkbox, so a tap on the
        // lead-in span and a tap on the box give the same result.
        setAgreementChecked(!mAgreementChecked);
        checkbox.setChecked(mAgreementChecked);
    }

    private void setAgreementChecked(boolean checked) {
        mAgreementChecked = checked;

        // Keeps the entry's copy in step, because the entry checks its own flag before it logs in.
        if (mLoginEntry != null) {
            mLoginEntry.setAgreementChecked(checked);
        }
    }

    /**
     * 是否显示合规用户协议 & 隐私政策框
     */
    private void setAgreementLayout() {
        // With no agreement line the user is treated as having agreed, so the entry logs in
        // without a prompt. The layout is made INVISIBLE rather than GONE, so it still takes up
        // its space.
        if (!showAgreementLayout()) {
            setAgreementChecked(true);
            findViewById(R.getId("agreement_layout")).setVisibility(View.INVISIBLE);
        } else {
            // When the line is shown, the agreement starts unchecked each time this runs. The
            // checkbox and the text are looked up only here and stay null otherwise.
            setAgreementChecked(false);

            checkbox = findViewById(R.getId("agreement_checkbox"));
            checkbox.setOnClickListener(this);
            checkbox.setChecked(mAgreementChecked);

            agreementText = findViewById(R.getId("agreement_text"));
            agreementText.setNormalTextStyle(getContext(), R.getStyleId("FivecrossStyleContentC1"));
            agreementText.setFeaturedTextStyle(getContext(), R.getStyleId("FivecrossStyleContentC2"));
            agreementText.setSpans(getSpans());
        }
    }

    /**
     * 是否显示合规用户协议 & 隐私政策框
     */
    private boolean showAgreementLayout() {
        // Requires an entry, the CN region and an available agreement interface. applyEntrySkin
        // checks this again before touching checkbox and agreementText.
        return mLoginEntry != null && CommonCapabilities.getInstance().isRegionCN() && MenuBarController.getAgreementInterface() != null
                && MenuBarController.getAgreementInterface().agreementAvailable();
    }

    /**
     * 动态设置用户输入登录账号等
     * @param inputAccount
     */
    public abstract void setLoginAccount(String inputAccount);

    /**
     * Call only after initEntryView, since backButton is looked up there.
     */
    public void applyEntrySkin() {
        List<Skin.Styleable> styleables = new ArrayList<>();
        styleables.add(new Skin.Styleable(backButton, Skin.Style.ICON_BACK));
        if (showAgreementLayout()) {
            styleables.addAll(Arrays.asList(
                    new Skin.Styleable(checkbox, Skin.Style.CHECKBOX),
                    new Skin.Styleable(agreementText.getNormalText(), Skin.Style.CONTENT_C1),
                    new Skin.Styleable(agreementText.getFeaturedText(), Skin.Style.CONTENT_C2)
                    ));
        }

        Skin.apply(mContext, styleables);
        if (mLoginEntry != null) {
            mLoginEntry.applySkin();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public ImageView getBackButton() {
        return backButton;
    }

    /**
     * The content view must already be set, as views are looked up by id. Without an entry, the
     * agreement counts as accepted and the back button uses this dialog's onClick. With an entry,
     * back goes to the entry when it can go back, and the button is hidden otherwise. The
     * agreement line is set up before initView, so the entry already holds the agreement state
     * when it builds its icons.
     */
    public void initEntryView(ViewGroup parent) {
        backButton = findViewById(R.getId("back_button"));
        if (mLoginEntry == null) {
            mAgreementChecked = true;
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
        } else {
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

            setAgreementLayout();
            mLoginEntry.initView(parent);
        }

        setWindowFullscreen();

        // Each time the dialog is shown, a pending rating prompt is closed and shown again on this
        // dialog's decor view.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (RatingUtils.canShow()) {
                    Window window = ((Dialog) dialog).getWindow();
                    if (window != null) {
                        RatingUtils.close();
                        RatingUtils.show(window.getDecorView());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back button acts only when a back listener is set: the dialog is dismissed first,
        // and then the listener is told.
        if (v.getId() == backButton.getId()) {
            if (mOnBackClickListener != null) {
                dismiss();
                mOnBackClickListener.onBackClick(this);
            }
        } else if (checkbox != null && v.getId() == checkbox.getId()) {
            // The checkbox is made unclickable while the toggle runs and is made clickable again
            // afterwards.
            checkbox.setClickable(false);
            onCheckboxClicked();
            checkbox.setClickable(true);
        } else if (mLoginEntry != null) {
            // Clicks from any view other than the back button or the checkbox are forwarded to the
            // entry.
            mLoginEntry.onClick(v);
        }
    }

    public void setOnBackClickListener(LoginEntryDialog.OnBackClickListener listener) {
        mOnBackClickListener = listener;
    }

    public void showProgressDialog() {
        // Created once, not cancelable by the user, and reused on later calls;
        // dismissProgressDialog only dismisses it while it is showing.
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
        }

        mProgressDialog.show();
    }

    private void setWindowFullscreen() {
        Window window = this.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Hides the status and navigation bars in sticky immersive mode, where a swipe shows
            // the bars briefly, and stretches the window to fill the screen.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
    }

    /**
     * Passing this dialog picks the Dialog overload of init, so the entry treats the dialog as its
     * host and dismisses it directly. A null entry leaves mLoginEntry null, which gives the
     * no-entry behaviour in initEntryView.
     */
    public MobileAuthLoginEntryDialog(Context context, LoginEntryInterface logoEntry, String currentMethod) {
        this(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
        if (logoEntry != null) {
            mLoginEntry = logoEntry;
            mLoginEntry.init(context, this, currentMethod);
        }
    }
}
