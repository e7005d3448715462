/*
 * Base dialog for a full-screen login screen. Subclasses supply the layout. initEntryView then
 * wires the back button, optionally builds an agreement checkbox row, and hands the container to
 * an optional LoginEntryInterface. The agreement-checked flag lives in this dialog and is copied
 * into the login entry on every change. Back-button and checkbox clicks are handled here, and
 * other clicks reaching onClick go to the login entry when one is set. Callers show and dismiss a
 * lazily created, non-cancelable progress dialog around the login request.
 */
package com.bellefen.store.fcstore.auth.login;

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
import com.bellefen.store.fcstore.menubar.MenuBarController;
import com.bellefen.store.fcstore.menubar.ui.MenuBarAgreementDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 登录入口弹框基类
 */
public abstract class LoginEntryDialog extends Dialog implements View.OnClickListener {
    protected final FCResources R;
    protected final Context mContext;
    private ImageView backButton; //< 用户登录界面返回按钮
    private CheckBox checkbox;    //< 勾选用户协议多选按钮
    protected boolean mAgreementChecked;  //< 是否选中用户协议标志位
    private SpanTextView agreementText;   //< 勾选用户协议文本
    protected LoginEntryInterface mLoginEntry; //< 登录入口方法
    private CommonProgressDialog mProgressDialog; //< 登录进度框
    /**
     * Only consulted when no login entry is set, because only then does the back button route its
     * clicks to onClick.
     */
    private OnBackClickListener mOnBackClickListener;

    /**
     * @param context 上下文
     */
    public LoginEntryDialog(Context context) {
        // Leaves mLoginEntry null. initEntryView then treats the agreement as accepted and lets
        // the back button report to the OnBackClickListener.
        this(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
    }

    public LoginEntryDialog(Context context, LoginEntryInterface loginEntry, String loginType) {
        this(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));

        // 初始化登录项
        if (loginEntry != null) {
            mLoginEntry = loginEntry;
            // The entry is initialized with this dialog before any views exist. It builds its own
            // views later, in initEntryView.
            mLoginEntry.init(context, this, loginType);
        }
    }

    public LoginEntryDialog(Context context, int themeResId) {
        // Every constructor path ends here, so mContext and R are always assigned.
        super(context, themeResId);
        mContext = context;
        R = FCResources.getInstance(context);
    }

    /**
     * 登录协议文本
     */
    private List<Span> getSpans() {
        // Builds the agreement sentence as four spans in order. The plain lead-in toggles the
        // checkbox just like tapping the box. Then come a highlighted privacy link, plain joining
        // text with no action, and a highlighted user agreement link. Spaces around the plain
        // parts keep them apart from the links.
        List<Span> spans = new ArrayList<>();

        Span span0 = new Span(R.getString("bellefen_store_auth_agreement_confirm_text_0") + " ", Span.Type.NORMAL);
        span0.setOnClickListener(view -> {
            view.setClickable(false);
            onCheckboxClicked();
            view.setClickable(true);
        });

        spans.add(span0);

        Span span1 = new Span(R.getString("bellefen_store_auth_agreement_confirm_text_1"), Span.Type.FEATURED);
        span1.setOnClickListener(view -> {
            view.setClickable(false);
            onAgreementClicked("privacy_agreement");
            view.setClickable(true);
        });

        spans.add(span1);
        spans.add(new Span(" " + R.getString("bellefen_store_auth_agreement_confirm_text_2") + " ", Span.Type.NORMAL));

        Span span3 = new Span(R.getString("bellefen_store_auth_agreement_confirm_text_3"), Span.Type.FEATURED);
        span3.setOnClickListener(view -> {
            view.setClickable(false);
            onAgreementClicked("user_agreement");
            view.setClickable(true);
        });

        spans.add(span3);

        return spans;
    }

    /**
     * 显示用户协议
     */
    private void onAgreementClicked(String type) {
        // MenuBarAgreementDialog.close() runs first. Then privacy_agreement shows index 0 and
        // user_agreement shows index 1. Other type strings, or an unavailable agreement, show
        // nothing silently; only a missing agreement interface is logged.
        MenuBarAgreementDialog.close();
        if (MenuBarController.getAgreementInterface() != null) {
            if (MenuBarController.getAgreementInterface().agreementAvailable()) {
                if ("privacy_agreement".equals(type)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 0);
                } else if ("user_agreement".equals(type)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 1);
                }
            }
        } else {
            StoreLog.e("Failed to show agreement.");
        }
    }

    private void onCheckboxClicked() {
        // Flips the flag first so the entry receives the new value, then syncs the box. This
        // serves both box taps and lead-in text taps, so box and flag end up equal either way.
        setAgreementChecked(!mAgreementChecked);
        checkbox.setChecked(mAgreementChecked);
    }

    private void setAgreementChecked(boolean isChecked) {
        mAgreementChecked = isChecked;
        if (mLoginEntry != null) {
            mLoginEntry.setAgreementChecked(isChecked);
        }
    }

    /**
     * 控制协议 ui 显示初始化
     */
    private void setAgreementLayout() {
        // With the row hidden, the entry is told the agreement is accepted. INVISIBLE keeps the
        // row's space in the layout, and checkbox and agreementText stay null.
        if (!showAgreementLayout()) {
            setAgreementChecked(true);
            findViewById(R.getId("agreement_layout")).setVisibility(View.INVISIBLE);
            return;
        }

        // When the row is shown, it starts unchecked every time this runs, so the user has to tick
        // it.
        setAgreementChecked(false);
        checkbox = findViewById(R.getId("agreement_checkbox"));
        checkbox.setOnClickListener(this);
        checkbox.setChecked(mAgreementChecked);

        agreementText = findViewById(R.getId("agreement_text"));
        // Normal spans get the C1 style and featured spans get C2, matching the skin styles
        // applied in applyEntrySkin.
        agreementText.setNormalTextStyle(getContext(), R.getStyleId("FivecrossStyleContentC1"));
        agreementText.setFeaturedTextStyle(getContext(), R.getStyleId("FivecrossStyleContentC2"));
        agreementText.setSpans(getSpans());
    }

    /**
     * 设置全屏
     */
    private void setWindowFullscreen() {
        // Hides the status and navigation bars in sticky immersive mode, so a swipe reveals them
        // only temporarily, and stretches the window to fill the screen.
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(windowParams);
        }
    }

    private boolean showAgreementLayout() {
        // All four conditions are required. applyEntrySkin calls this again to know whether
        // checkbox and agreementText exist to be styled.
        return (mLoginEntry != null
                && CommonCapabilities.getInstance().isRegionCN()
                && MenuBarController.getAgreementInterface() != null
                && MenuBarController.getAgreementInterface().agreementAvailable());
    }

    /**
     * 设置皮肤
     */
    public void applyEntrySkin() {
        // back button
        List<Skin.Styleable> styleables = new ArrayList<>();
        // backButton is assigned in initEntryView, so this method has to run after it.
        styleables.add(new Skin.Styleable(backButton, Skin.Style.ICON_BACK));

        // agreement check box and text
        if (showAgreementLayout()) {
            styleables.addAll(Arrays.asList(
                    new Skin.Styleable(checkbox, Skin.Style.CHECKBOX),
                    new Skin.Styleable(agreementText.getNormalText(), Skin.Style.CONTENT_C1),
                    new Skin.Styleable(agreementText.getFeaturedText(), Skin.Style.CONTENT_C2)
            ));
        }

        Skin.apply(mContext, styleables);

        if (mLoginEntry != null) {
            // The entry styles its own views after the dialog's views are styled.
            mLoginEntry.applySkin();
        }
    }

    /**
     * 关闭登录进度框
     */
    public void dismissProgressDialog() {
        // Does nothing if the progress dialog was never created or is already hidden, so failure
        // paths can call it unconditionally.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 初始化登录项
     */
    public void initEntryView(ViewGroup vg) {
        // Looks up views by id in the current content view, so the subclass layout must already be
        // set and must contain back_button.
        backButton = findViewById(R.getId("back_button"));

        if (mLoginEntry == null) {
            // With no entry, the agreement counts as accepted, and back taps go to onClick, which
            // dismisses and notifies the OnBackClickListener.
            mAgreementChecked = true;
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
        } else {
            // With an entry, the back button appears only if the entry says it can go back, and a
            // tap calls the entry's goBack instead of onClick.
            if (mLoginEntry.canGoBack()) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mLoginEntry.goBack();
                    }
                });
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }

            // The agreement row is set up before the entry builds its views, so the entry already
            // holds the checked value when initView runs.
            setAgreementLayout();
            mLoginEntry.initView(vg);
        }

        setWindowFullscreen();
        // On every show, if RatingUtils.canShow() allows it, the rating view is closed and shown
        // again on this dialog's decor view.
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
        // Dispatch order is back button, then checkbox (null when the row is hidden), then any
        // other view to the entry.
        int id = v.getId();
        if (id == backButton.getId()) {
            // With no listener set, a back tap does nothing, not even dismiss. When a listener
            // exists, dismiss runs before the callback.
            if (mOnBackClickListener != null) {
                this.dismiss();
                mOnBackClickListener.onBackClick(this);
            }
        } else {
            if (checkbox != null && id == checkbox.getId()) {
                checkbox.setClickable(false);
                onCheckboxClicked();
                checkbox.setClickable(true);
            } else if (mLoginEntry != null) {
                mLoginEntry.onClick(v);
            }
        }
    }

    public interface OnBackClickListener {
        void onBackClick(DialogInterface dialog);
    }

    /**
     * 登录方法弹框点击返回
     *
     * @param onBackClickListener 回调接口
     */
    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        mOnBackClickListener = onBackClickListener;
    }

    /**
     * 弹出登录中ProgressDialog
     */
    public void showProgressDialog() {
        // Created once per dialog and reused. Since it cannot be cancelled by the user, it stays
        // up until dismissProgressDialog is called.
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    /**
     * 目前只用于历史登录账号填充
     */
    public abstract void setLoginAccount(String loginAccount);
}
