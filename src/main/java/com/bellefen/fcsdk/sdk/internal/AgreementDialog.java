/*
 * Shows a non-cancelable agreement prompt with a title, scrollable body text and one checkbox row
 * per agreement. The constructor sizes the view for the current orientation, fills it from the
 * entity, then applies the skin. Rows live in agreementsContainer: an optional select-all row sits
 * at index 0 with tag 0, and each agreement row is tagged with its list index plus one. Check
 * changes, the select-all click and the agree click all read and write the check state of those
 * rows, and a rotation re-runs the sizing.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.utils.ToastConfig;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.fcsdk.sdk.internal.repository.entities.init.AgreementModuleEntity;

public final class AgreementDialog extends BaseDialog {
    public final Button disagreeButton;

    public final Button agreeButton;

    public final RelativeLayout contentLayout;

    public final LinearLayout agreementsContainer;

    public final TextView titleView;

    public final TextView contentView;

    public final Space leftSpace;

    public final Space rightSpace;

    /**
     * The select-all row. It is created only when the entity lists more than one agreement, with
     * null entries counting toward that size, and otherwise stays null.
     */
    public AgreementItemView selectAllItem;

    public AgreementDialog(Activity activity, AgreementModuleEntity entity) {
        super(activity, entity, FCResources.getInstance(activity).getStyleId("FCThemeDialog"));

        setContentView(resources.getLayout("fcsdk_agreement_dialog_ap"));
        contentLayout = findViewById(resources.getId("fcsdk_agreement_layout_ap_content"));
        agreementsContainer = findViewById(resources.getId("fcsdk_agreement_ap_agreements"));
        titleView = findViewById(resources.getId("fcsdk_agreement_ap_tv_title"));

        contentView = findViewById(resources.getId("fcsdk_agreement_ap_tv_content"));
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        agreeButton = findViewById(resources.getId("fcsdk_agreement_ap_btn_agree"));
        disagreeButton = findViewById(resources.getId("fcsdk_agreement_ap_btn_disagree"));

        leftSpace = findViewById(resources.getId("fcsdk_agreement_left_space"));
        rightSpace = findViewById(resources.getId("fcsdk_agreement_right_space"));

        // Sizing must follow the lookups above because it changes contentLayout, both spaces and
        // contentView. It runs before filling, so the first layout already uses the size for the
        // current orientation.
        applyOrientation(getContext().getResources().getConfiguration());
        // With both flags off, neither the back key nor a tap outside closes the dialog; it stays
        // open until code dismisses it, as onAgreeClicked does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        fillContent();
        bindListeners();

        // Skinning runs after fillContent because the loop below styles the rows that fillContent
        // adds. Without a skin, the views keep the layout's own look.
        if (Skin.available(getContext())) {
            Skin.apply(getContext(),
                    new Skin.Styleable(contentLayout, Skin.Style.TITLE_A),
                    new Skin.Styleable(titleView, Skin.Style.TITLE_B1),
                    new Skin.Styleable(contentView, Skin.Style.CONTENT_C1),
                    new Skin.Styleable(disagreeButton, Skin.Style.BUTTON_SECONDARY),
                    new Skin.Styleable(agreeButton, Skin.Style.BUTTON_SHORT));

            boolean landscape = Configuration.ORIENTATION_LANDSCAPE == getContext().getResources().getConfiguration().orientation;
            Skin.Style style = landscape ? Skin.Style.DIALOG_A : Skin.Style.DIALOG_D;
            Skin.setDialogStyle(getContext(), contentLayout, style.name);

            for (int i = 0; i < agreementsContainer.getChildCount(); i++) {
                // Each child is cast, so the container must hold nothing but AgreementItemView
                // rows.
                AgreementItemView itemView = (AgreementItemView) agreementsContainer.getChildAt(i);
                Skin.apply(itemView.getContext(),
                        new Skin.Styleable(itemView.labels.getNormalText(), Skin.Style.CONTENT_C1),
                        new Skin.Styleable(itemView.labels.getFeaturedText(), Skin.Style.CONTENT_C2));
            }
        }
    }

    /**
     * Keeps the select-all row in step when an agreement row's checkbox changes. Checking a row
     * scans the children from index 1, past the select-all slot, and if all of them are checked,
     * every child including select-all is set checked; unchecking a row unchecks select-all.
     * Example: with rows [all(0), A(1), B(2), C(3)] and A and B already checked, checking C checks
     * all; unchecking B afterwards clears all. With a single agreement there is no select-all row,
     * so the scan finds nothing and the row is simply set checked again.
     */
    public void onAgreementChecked(AgreementItemView itemView, CompoundButton buttonView, boolean isChecked) {
        boolean allChecked = true;
        if (((Integer) itemView.getTag()) == 0) {
            allChecked = true;
        } else {
            if (isChecked) {
                for (int i = 1; i < agreementsContainer.getChildCount(); i++) {
                    AgreementItemView childItemView = (AgreementItemView) agreementsContainer.getChildAt(i);
                    // A row with a null checkBox counts as unchecked, which blocks the automatic
                    // select-all.
                    if (childItemView.checkBox == null || !childItemView.checkBox.isChecked()) {
                        allChecked = false;
                    }
                }
            } else {
                allChecked = false;
            }
        }

        if (allChecked) {
            for (int i = 0; i < agreementsContainer.getChildCount(); i++) {
                AgreementItemView itemView1 = (AgreementItemView) agreementsContainer.getChildAt(i);
                itemView1.setChecked(true);
            }
        } else {
            if (((Integer) itemView.getTag()).intValue() == 0) {
                return;
            }
            if (!isChecked && selectAllItem != null) {
                selectAllItem.setChecked(false);
            }
        }
    }

    /**
     * Copies the select-all row's current checkbox state to every child, itself included. A null
     * checkBox reads as unchecked, so in that case every row is cleared.
     */
    public void onSelectAllClicked(View v) {
        boolean checked = selectAllItem.checkBox != null && selectAllItem.checkBox.isChecked();
        for (int i = 0; i < agreementsContainer.getChildCount(); i++) {
            AgreementItemView itemView1 = (AgreementItemView) agreementsContainer.getChildAt(i);
            itemView1.setChecked(checked);
        }
    }

    /**
     * Accepts only when every child has a non-null, checked checkBox. An empty container, from a
     * null entity or no agreements, passes at once and the dialog is dismissed.
     */
    public void onAgreeClicked(View v) {
        boolean all = true;
        for (int i = 0; i < agreementsContainer.getChildCount(); i++) {
            AgreementItemView itemView = (AgreementItemView) agreementsContainer.getChildAt(i);
            if (itemView.checkBox == null || !itemView.checkBox.isChecked()) {
                all = false;
                break;
            }
        }

        if (!all) {
            for (int i = 0; i < agreementsContainer.getChildCount(); i++) {
                AgreementItemView itemView = (AgreementItemView) agreementsContainer.getChildAt(i);
                if (itemView.checkBox != null && !itemView.checkBox.isChecked()) {
                    // Each unchecked box grows to 130% around its own centre over 500 ms, then the
                    // single REVERSE repeat shrinks it back, for a 1000 ms pulse in total.
                    Animation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    animation.setRepeatCount(1);
                    animation.setRepeatMode(Animation.REVERSE);
                    itemView.checkBox.startAnimation(animation);
                }
            }

            boolean landscape = Configuration.ORIENTATION_LANDSCAPE == getContext().getResources().getConfiguration().orientation;
            // The toast is at most 350 dp wide in landscape and 280 dp in portrait, the latter
            // equal to the portrait dialog width set in applyOrientation.
            int maxWidth = landscape ?
                    DeviceUtil.dip2px(getContext(), 350) : DeviceUtil.dip2px(getContext(), 280);
            // Shows the all-agree message centred over a translucent black background (alpha
            // 0x95), then returns so the dialog stays open.
            ToastUtils.showToast(getContext(),
                    new ToastConfig.Builder()
                            .maxWidth(maxWidth)
                            .message(resources.getString("fcsdk_agreement_text_all_agree_message"))
                            .bgColor(Color.parseColor("#95000000"))
                            .textColor(Color.WHITE)
                            .textGravity(Gravity.CENTER)
                            .gravity(Gravity.CENTER)
                            .duration(Toast.LENGTH_SHORT)
                            .textSize(14)
                            .iconVisible(false)
                            .radius(8)
                            .build()
            );
            return;
        }

        // The result and both log events are sent only when a callback is set; the dialog is
        // dismissed either way.
        if (callback != null) {
            callback.onResult(true);

            EventTracker.getInstance().logRestricted(LogEvent.AGREEMENT_AGREE);
            EventTracker.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_ACCEPTED.getAction(), null);
        }

        dismiss();
    }

    /**
     * With a null entity, nothing is set and no rows are added.
     */
    public void fillContent() {
        if (entity == null) {
            return;
        }

        disagreeButton.setText(getString("fcsdk_agreement_text_btn_disagree"));
        agreeButton.setText(getString("fcsdk_agreement_text_btn_agree"));

        titleView.setText(entity.getTitle() != null ? entity.getTitle() : "");
        contentView.setText(entity.getContent() != null ? entity.getContent() : "");

        if (entity.getAgreement() != null) {
            // The select-all row is added first so that it is child 0, which the scan in
            // onAgreementChecked relies on when it starts at 1.
            if (entity.getAgreement().size() > 1) {
                selectAllItem = new AgreementItemView(getContext());
                String text = getString("fcsdk_agreement_text_all_agree");
                AgreementModuleEntity.Agreement span = new AgreementModuleEntity.Agreement(text);
                selectAllItem.setSpanText(span);
                selectAllItem.setTag(0);
                selectAllItem.setOnClickListener(this::onSelectAllClicked);

                agreementsContainer.addView(selectAllItem);
            }

            // Null entries are skipped but still use up an index, so tags can skip numbers: the
            // list [A, null, B] gives tags 1 and 3.
            for (int i = 0; i < entity.getAgreement().size(); i++) {
                AgreementModuleEntity.Agreement span = entity.getAgreement().get(i);
                if (span != null) {
                    // The agree prefix is written into the entity's own Agreement object before
                    // the row displays it.
                    span.setPreText(getString("fcsdk_agreement_text_agree"));
                    AgreementItemView itemView = new AgreementItemView(getContext());
                    itemView.setSpanText(span);
                    itemView.setTag(i + 1);
                    itemView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        onAgreementChecked(itemView, buttonView, isChecked);
                    });

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each agreement row gets a 5 dp top margin; the select-all row is added with
                    // default params.
                    params.setMargins(0, DeviceUtil.dip2px(getContext(), 5f), 0, 0);
                    agreementsContainer.addView(itemView, params);
                }
            }
        }
    }

    public void bindListeners() {
        disagreeButton.setOnClickListener(this::onDisagreeClicked);
        agreeButton.setOnClickListener(this::onAgreeClicked);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        applyOrientation(newConfig);

        boolean landscape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation;
        Skin.Style style = landscape ? Skin.Style.DIALOG_A : Skin.Style.DIALOG_D;
        Skin.setDialogStyle(getContext(), contentLayout, style.name);
    }

    /**
     * Replaces contentLayout's params with a fixed size: 440x280 dp in landscape and 280x360 dp in
     * portrait. The side spaces are shown only in landscape. The new params are FrameLayout
     * params, so contentLayout's parent is expected to be a FrameLayout.
     */
    public void applyOrientation(Configuration config) {
        boolean landscape = Configuration.ORIENTATION_LANDSCAPE == config.orientation;

        int width = DeviceUtil.dip2px(getContext(), landscape ? 440 : 280);
        int height = DeviceUtil.dip2px(getContext(), landscape ? 280 : 360);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(width, height);
        contentLayout.setLayoutParams(params);

        leftSpace.setVisibility(landscape ? View.VISIBLE : View.GONE);
        rightSpace.setVisibility(landscape ? View.VISIBLE : View.GONE);

        // contentView is reset to wrap its text so it measures at its natural height. The
        // ContentPreDrawListener added next then runs before the next draw with the landscape
        // flag, and a new listener is added on every call.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(layoutParams);
        contentView.getViewTreeObserver().addOnPreDrawListener(new ContentPreDrawListener(this, landscape));
    }

}
