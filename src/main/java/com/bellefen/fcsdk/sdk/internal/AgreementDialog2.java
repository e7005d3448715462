/*
 * Shows a non-cancelable agreement dialog whose text is the entity's content, a fixed check line,
 * and one tappable title per agreement that opens its URL in the SDK browser activity. The
 * constructor builds the views, fills them, wires the buttons and then skins them, in that order,
 * because later steps read fields the earlier ones set. Size and layout depend on orientation and
 * are recomputed on configuration changes together with the dialog skin. Declining dismisses the
 * dialog, reports false to the result callback and logs a rejection, and every show logs a display
 * event.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.widgets.Span;
import com.bellefen.fcsdk.sdk.common.widgets.SpanTextView;
import com.bellefen.fcsdk.sdk.internal.common.ui.browser.FCSDKWebBrowserActivity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.AgreementModuleEntity;

import java.util.ArrayList;
import java.util.List;

public class AgreementDialog2 extends Dialog implements AgreementDialog3 {

    private   RelativeLayout           mContentLayout;
    private   TextView                 mTitleTv;
    private   SpanTextView             mContentTv;
    private   Button                   mAgreementBtn;
    private   Button                   mDisagreeBtn;
    private   FCResources             mResources;
    /**
     * Result callback, set through setResultListener; it is read only when the disagree button is
     * tapped, so it may be set any time before that.
     */
    public    BooleanResultCallback    callback;
    private   Space                    mLeftSpace;
    private   Space                    mRightSpace;

    public AgreementDialog2(Context context, AgreementModuleEntity entity) {
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));

        // initView must run first: it sets mResources, which getSpans in initData reads, and
        // applySkin styles the views it finds.
        initView();
        initData(entity);
        initListener();
        applySkin();
    }

    private void initView() {
        mResources = FCResources.getInstance(getContext());
        setContentView(mResources.getLayoutId("fcsdk_agreement_dialog"));

        mContentLayout = findViewById(mResources.getId("fcsdk_agreement_layout_content"));
        mTitleTv = findViewById(mResources.getId("fcsdk_agreement_tv_title"));
        mContentTv = findViewById(mResources.getId("fcsdk_agreement_tv_content"));
        // Normal and featured text styles are set here, before applySkin reads getNormalText and
        // getFeaturedText to skin the same two parts.
        mContentTv.setNormalTextStyle(getContext(), mResources.getStyleId("FivecrossStyleContentC1"));
        mContentTv.setFeaturedTextStyle(getContext(), mResources.getStyleId("FivecrossStyleContentC2"));

        mAgreementBtn = findViewById(mResources.getId("fcsdk_agreement_btn_agree"));
        mDisagreeBtn = findViewById(mResources.getId("fcsdk_agreement_btn_disagree"));

        mLeftSpace = findViewById(mResources.getId("fcsdk_agreement_left_space"));
        mRightSpace = findViewById(mResources.getId("fcsdk_agreement_right_space"));

        // Sized from the configuration at creation; onConfigurationChanged redoes this later for
        // rotations.
        setDialogSize(getContext().getResources().getConfiguration());

        // Neither an outside touch nor the back key closes it, so the two buttons are the only way
        // out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initData(AgreementModuleEntity entity) {
        // With a null entity the title and content stay as the layout defines them.
        if (null != entity) {
            mContentTv.setSpans(getSpans(entity));
            mTitleTv.setText(entity.getTitle());
        }
    }

    private void initListener() {
        mDisagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, and both the false result and the rejection log are
                // skipped when no callback is set.
                dismiss();
                if (null != callback) {
                    callback.onResult(false);
                    logAgreementRejected();
                }
            }
        });
        mAgreementBtn.setOnClickListener(new AgreementClickListener(this));
    }

    /**
     * Spans come out in order: the entity content, the fixed check text, then one featured span
     * per agreement, so entries appear in list order.
     */
    private List<Span> getSpans(AgreementModuleEntity entity) {
        List<Span> spans = new ArrayList<>();
        spans.add(new Span(entity.getContent(), Span.Type.NORMAL));
        spans.add(new Span(mResources.getString("fcsdk_agreement_text_check"), Span.Type.NORMAL));
        for (final AgreementModuleEntity.Agreement agreement : entity.getAgreement()) {
            Span span = new Span(agreement.getTitle(), Span.Type.FEATURED);
            // The anonymous listener keeps its own agreement, so each featured span opens its own
            // URL.
            span.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), FCSDKWebBrowserActivity.class);
                    intent.putExtra("url", agreement.getUrl());
                    // The current orientation is passed along, presumably so the browser can match
                    // this dialog's orientation.
                    intent.putExtra("orientation", getContext().getResources().getConfiguration().orientation);
                    getContext().startActivity(intent);
                }
            });
            spans.add(span);
        }

        return spans;
    }

    private void applySkin() {
        // When no skin is available the views keep their layout styles, and the
        // orientation-dependent dialog skin is not applied either.
        if (Skin.available(getContext())) {
            Skin.apply(getContext(), new Skin.Styleable[]{
                    new Skin.Styleable(mContentLayout, Skin.Style.TITLE_A),
                    new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                    new Skin.Styleable(mContentTv.getNormalText(), Skin.Style.CONTENT_C1),
                    new Skin.Styleable(mContentTv.getFeaturedText(), Skin.Style.CONTENT_C2),
                    new Skin.Styleable(mDisagreeBtn, Skin.Style.BUTTON_SECONDARY),
                    new Skin.Styleable(mAgreementBtn, Skin.Style.BUTTON_SHORT)
            });
            applyDialogSkin(getContext().getResources().getConfiguration());
        }
    }

    /**
     * 横屏、竖屏窗口大小调整
     * @param configuration 当前配置
     */
    public void setDialogSize(Configuration configuration) {
        // Landscape makes the box 440x280 dp, portrait 280x360 dp.
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        int contentLayoutWidth = DeviceUtil.dip2px(getContext(), isLandscape ? 440f : 280f);
        int contentLayoutHeight = DeviceUtil.dip2px(getContext(), isLandscape ? 280f : 360f);

        // Each view gets the LayoutParams type of its parent in the layout resource: FrameLayout
        // for the content box, RelativeLayout for the title, LinearLayout for the text.
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(contentLayoutWidth, contentLayoutHeight);
        mContentLayout.setLayoutParams(contentLayoutParams);

        // In landscape the title and text are 40 dp narrower on each side than the box, so 440 -
        // 2*40 = 360 dp; in portrait they fill their parent.
        int titleWidth = isLandscape ? contentLayoutWidth - DeviceUtil.dip2px(getContext(), 40f) * 2 : RelativeLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(titleWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTitleTv.setLayoutParams(titleLayoutParams);

        LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(titleWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mContentTv.setLayoutParams(contentViewLayoutParams);

        // The side spaces take part only in landscape; GONE in portrait gives their width back to
        // the content.
        mLeftSpace.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        mRightSpace.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
    }

    private void applyDialogSkin(Configuration configuration) {
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        // DIALOG_A styles landscape and DIALOG_D portrait, so this must run again after every
        // rotation.
        Skin.setDialogStyle(getContext(), mContentLayout, (isLandscape ? Skin.Style.DIALOG_A : Skin.Style.DIALOG_D).name);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Size comes before skin, matching the order used at construction.
        setDialogSize(newConfig);
        applyDialogSkin(newConfig);
    }

    @Override
    public void setResultListener(BooleanResultCallback listener) {
        callback = listener;
    }

    private void logAgreementDisplay() {
        EventTracker.getInstance().logRestricted(LogEvent.AGREEMENT_INIT);
        EventTracker.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_DISPLAY.getAction(), null);
    }

    private void logAgreementRejected() {
        EventTracker.getInstance().logRestricted(LogEvent.AGREEMENT_DISAGREE);
        EventTracker.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_REJECTED.getAction(), null);
    }

    @Override
    public void show() {
        // The display is logged after super.show, once for every call.
        super.show();
        logAgreementDisplay();
    }

    /**
     * No lifecycle work is done here; these exist to satisfy AgreementDialog3.
     */
    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void release() {

    }

}
