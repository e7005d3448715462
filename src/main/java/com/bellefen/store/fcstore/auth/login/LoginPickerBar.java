/*
 * Shows the login methods in a bottom-anchored dialog bar that the user cannot cancel: a paged row
 * in landscape and a vertical list in portrait. Before each build, setOrientation stores the
 * current orientation in isLandscape, and the dp sizing helpers combine it with the item count to
 * size the window and its containers. Item taps reach the OnLoginItemClickListener given to
 * setListener, but only after an optional AgreementController confirms its agreements are checked.
 * A skip button, shown only when the app's canSkipLogin meta-data is true, reports
 * STORE_AUTH_CANCEL to OnGetCredential and closes the bar. onConfigurationChanged dismisses a
 * showing bar and rebuilds it through showView for the new orientation.
 */
package com.bellefen.store.fcstore.auth.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.RatingUtils;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.store.common.callback.OnGetCredential;
import com.bellefen.store.common.ui.ViewPager;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.fcstore.auth.login.adapter.LoginPagerAdapter;
import com.bellefen.store.fcstore.auth.login.adapter.LoginPickerAdapter;
import com.bellefen.store.fcstore.auth.login.bean.LoginTypeBean;

import java.util.List;

public class LoginPickerBar extends Dialog {
    /**
     * Every size below is in dp and is converted with dp2px.
     */
    private static final int ITEM_HEIGHT = 44;
    /**
     * At most this many items are sized for. Larger counts use capped widths and a fixed list
     * height.
     */
    private static final int MAX_ITEM_NUM = 3;
    private static final int BOTTOM_LINE_HEIGHT = 1;
    private static final int PORTRAIT_ITEM_MARGIN = 12;
    private static final int PORTRAIT_DIVIDER_HEIGHT = 10;
    private static final int PORTRAIT_ITEM_WIDTH = 250;
    private static final int LANDSCAPE_MARGIN = 6;
    private static final int DIRECTION_BTN_WIDTH = 12;
    private static final int LANDSCAPE_DIVIDER_WIDTH = 9;
    private static final int LANDSCAPE_ITEM_WIDTH = 162;
    private final Context mContext;
    private final OnGetCredential mOnGetCredential;
    private final List<LoginTypeBean> mData;
    private final FCResources mRes;
    /**
     * Stays null until setListener is called. Until then, item taps do nothing, including the
     * landscape "more" item.
     */
    private OnLoginItemClickListener mListener;
    private boolean isLandscape;
    private View contentView;

    private AgreementController mAgreementController;

    public LoginPickerBar(Context context, List<LoginTypeBean> data, OnGetCredential onGetCredential) {
        super(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
        mContext = context;
        mData = data;
        mOnGetCredential = onGetCredential;
        mRes = FCResources.getInstance(mContext);
    }

    /**
     * Reads the boolean canSkipLogin entry from the app's manifest meta-data, defaulting to false.
     */
    private boolean canSkipLogin() {
        return AppUtil.getMetaDataBoolean(mContext, "canSkipLogin", false);
    }

    /**
     * Rounds up, so a size of 1.5px becomes 2px and a non-zero dp value never shrinks to a smaller
     * pixel size.
     */
    private int dp2px(float dp) {
        return (int) Math.ceil((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mContext.getResources().getDisplayMetrics())));
    }

    private int getBarWidth() {
        // Portrait is always 250 + 2*12 = 274dp. Landscape depends on how many items fit in one
        // page row.
        return isLandscape ? dp2px(getLandscapeWidth(mData.size())) : dp2px(PORTRAIT_ITEM_WIDTH + 2 * PORTRAIT_ITEM_MARGIN);
    }

    /**
     * For example, 2 items give 2*44 + 24 + 1*10 = 122dp and 3 items give 132 + 24 + 20 = 176dp.
     * Four or more items use the fixed 203dp.
     */
    private int getPortraitListHeight() {
        //Items height + margins + Items divider height
        if (mData.size() == 0) {
            return 0;
        } else if (mData.size() > MAX_ITEM_NUM) {
            return 203;
        } else {
            return mData.size() * ITEM_HEIGHT + 2 * PORTRAIT_ITEM_MARGIN + (mData.size() - 1) * PORTRAIT_DIVIDER_HEIGHT;
        }
    }

    private int getWindowHeight() {
        // In portrait the list height and 150dp are converted separately and then added. For
        // example, 3 items give dp2px(176) + dp2px(150).
        return isLandscape ? ViewGroup.LayoutParams.WRAP_CONTENT :
                dp2px(getPortraitListHeight()) + dp2px(150f);
    }

    private int getWindowWidth() {
        // A single landscape item is sized as if there were two: 2*162 + 24 + 9 = 357dp. When
        // skipping is allowed, 2*(12+22) = 68dp is added for the skip button.
        return (isLandscape ? dp2px(getLandscapeWidth(mData.size() == 1 ? 2 : mData.size())) :
                dp2px(PORTRAIT_ITEM_WIDTH + 2 * PORTRAIT_ITEM_MARGIN)) +
                (canSkipLogin() ? 2 * dp2px(DIRECTION_BTN_WIDTH + 22) : 0);
    }

    /**
     * Relies on isLandscape having been set by setOrientation beforehand.
     */
    private void initViews() {
        if (isLandscape()) {
            setLandscapeContentView();
        } else {
            setPortraitContentView();
        }
    }

    private void setLandscapeContentView() {
        contentView = mRes.getLayout("bellefen_store_auth_login_picker");

        // Without a controller, item taps are not gated on any agreement.
        if (AgreementController.canShow(mContext)) {
            LinearLayout agreementParent = contentView.findViewById(
                    mRes.getId("login_picker_agreement_landscape"));
            mAgreementController = new AgreementController(mContext, agreementParent);
        }

        RelativeLayout parentInnerView = contentView.findViewById(mRes.getId("login_picker_parent_view"));

        RelativeLayout skipBtn = contentView.findViewById(mRes.getId("login_picker_skip_btn"));
        skipBtn.setVisibility(canSkipLogin() ? View.VISIBLE : View.GONE);
        // Reports the skip as an auth-cancel error before closing the bar.
        skipBtn.setOnClickListener(view -> {
            if (mOnGetCredential != null) {
                mOnGetCredential.onError(FCStoreError.DErrorType.STORE_AUTH_CANCEL.getErrorCode(),
                        "User has skipped login");
            }
            forceDismiss();
        });

        final ViewPager pager = contentView.findViewById(mRes.getId("login_picker_pager"));
        View leftBtn = contentView.findViewById(mRes.getId("login_picker_left_arrow"));
        View rightBtn = contentView.findViewById(mRes.getId("login_picker_right_arrow"));

        // In right-to-left layouts the pages run in reverse order, so moving forward lowers the
        // index and the first page shown is the last index.
        boolean isRTL = DeviceUtil.isRTL();
        final LoginPagerAdapter adapter = new LoginPagerAdapter(mContext, mData, isRTL);
        adapter.setOnPagerItemClickListener((parent, view, bean) -> {
            if (null != mListener) {
                if ("more".equals(bean.getLoginMethod())) {
                    // "More" moves one page toward the next group instead of reaching the
                    // listener, and it is not gated on the agreements.
                    pager.setCurrentItem(isRTL ? pager.getCurrentItem() - 1 : pager.getCurrentItem() + 1, true);
                    return;
                } else if (mAgreementController != null && !mAgreementController.agreementsChecked()) {
                    ToastUtils.showShortToast(mContext, mRes.getString("bellefen_store_login_confirm_agreement_warning"));
                    return;
                }
                mListener.onClick(LoginPickerBar.this, view, bean.getLoginMethod());
            }
        });
        pager.setAdapter(adapter);

        // In right-to-left layouts the left arrow moves to a higher index, otherwise to a lower
        // one. Each direction is bounded by index 0 and adapter.getCount() - 1.
        leftBtn.setOnClickListener(view -> {
            int current = pager.getCurrentItem();
            if (isRTL && (current + 1 < adapter.getCount())) {
                pager.setCurrentItem(current + 1, true);
            } else if (!isRTL && current > 0) {
                pager.setCurrentItem(current - 1, true);
            }
        });

        rightBtn.setOnClickListener(view -> {
            int current = pager.getCurrentItem();
            if (isRTL && current > 0) {
                pager.setCurrentItem(current - 1, true);
            } else if (!isRTL && (current + 1 < adapter.getCount())) {
                pager.setCurrentItem(current + 1, true);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // Arrow visibility is recomputed only when a page is selected.
                if (isRTL) {
                    leftBtn.setVisibility(index == adapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
                    rightBtn.setVisibility(index == adapter.getCount() - 1 || index == 0 ?
                            View.INVISIBLE : View.VISIBLE);
                } else {
                    leftBtn.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
                    rightBtn.setVisibility(index == 0 || index == adapter.getCount() - 1 ?
                            View.INVISIBLE : View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setCurrentItem(isRTL ? adapter.getCount() - 1 : 0);

        // Must run after contentView is assigned, because setParentViewWidth looks up sibling
        // views inside it.
        setParentViewWidth(parentInnerView, true);

        setContentView(contentView);
    }

    private void setOrientation(Configuration newConfig) {
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        FCLog.d("isLandscape: " + isLandscape);
    }

    /**
     * The parameter shadows the field. In landscape the outer view is the window width by 57dp and
     * uses LinearLayout params, so its container must be a LinearLayout. In portrait it uses
     * RelativeLayout params and sits above the agreement container. In both cases the skip button
     * is placed after the centered bar.
     */
    private void setParentViewWidth(View parentView, boolean isLandscape) {
        if (isLandscape) {
            int heightPx = dp2px(57f);
            parentView.setLayoutParams(new LinearLayout.LayoutParams(getWindowWidth(), heightPx));
            RelativeLayout pagerParent = contentView.findViewById(mRes.getId("login_picker_pager_parent"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    getBarWidth(), heightPx);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, 0, 0, dp2px(LANDSCAPE_MARGIN));
            pagerParent.setLayoutParams(layoutParams);

            RelativeLayout skipBtn = contentView.findViewById(mRes.getId("login_picker_skip_btn"));
            RelativeLayout.LayoutParams skipBtnLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            skipBtnLayoutParams.addRule(RelativeLayout.END_OF, pagerParent.getId());
            skipBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            skipBtnLayoutParams.setMarginStart(dp2px(10));
            skipBtn.setLayoutParams(skipBtnLayoutParams);
            return;
        }

        LinearLayout agreementParent = contentView.findViewById(mRes.getId("login_picker_agreement_portrait"));

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        getWindowWidth(),
                        dp2px(getPortraitListHeight()));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ABOVE, agreementParent.getId());
        // A 12 - 2 = 10dp gap separates the list from the agreement row below it.
        layoutParams.setMargins(0, 0, 0, dp2px(PORTRAIT_ITEM_MARGIN - 2));
        parentView.setLayoutParams(layoutParams);

        RelativeLayout portraitListParent = contentView.findViewById(mRes.getId("login_picker_portrait_list_parent"));
        RelativeLayout.LayoutParams layoutParamsPortrait =
                new RelativeLayout.LayoutParams(
                        getBarWidth(),
                        dp2px(getPortraitListHeight()));
        layoutParamsPortrait.addRule(RelativeLayout.CENTER_HORIZONTAL);
        portraitListParent.setLayoutParams(layoutParamsPortrait);

        RelativeLayout skipBtn = contentView.findViewById(mRes.getId("login_picker_skip_btn"));
        RelativeLayout.LayoutParams skipBtnLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skipBtnLayoutParams.addRule(RelativeLayout.END_OF, portraitListParent.getId());
        skipBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        skipBtnLayoutParams.setMarginStart(dp2px(10));
        skipBtn.setLayoutParams(skipBtnLayoutParams);
    }

    private void setPortraitContentView() {
        contentView = mRes.getLayout("bellefen_store_auth_login_picker_p");

        if (AgreementController.canShow(mContext)) {
            LinearLayout agreementParent = contentView.findViewById(
                    mRes.getId("login_picker_agreement_portrait"));
            mAgreementController = new AgreementController(mContext, agreementParent);
        }

        RelativeLayout parentInnerView = contentView.findViewById(mRes.getId("login_picker_portrait_parent"));

        RelativeLayout skipBtn = contentView.findViewById(mRes.getId("login_picker_skip_btn"));
        skipBtn.setVisibility(canSkipLogin() ? View.VISIBLE : View.GONE);
        skipBtn.setOnClickListener(view -> {
            if (mOnGetCredential != null) {
                mOnGetCredential.onError(FCStoreError.DErrorType.STORE_AUTH_CANCEL.getErrorCode(),
                        "User has skipped login");
            }
            forceDismiss();
        });

        ListView listView = contentView.findViewById(mRes.getId("login_picker_list_view"));
        listView.setAdapter(new LoginPickerAdapter(mContext, mData));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (mAgreementController != null && !mAgreementController.agreementsChecked()) {
                ToastUtils.showShortToast(mContext, mRes.getString("bellefen_store_login_confirm_agreement_warning"));
                return;
            }
            if (null != mListener) {
                mListener.onClick(LoginPickerBar.this, view, mData.get(position).getLoginMethod());
            }
        });

        setParentViewWidth(parentInnerView, false);

        setContentView(contentView);
    }

    /**
     * Places the window at the bottom centre with a transparent background and no dimming behind
     * it, as a LAST_SUB_WINDOW, using the picker's own animation style.
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.width = getWindowWidth();
            attrs.height = getWindowHeight();
            attrs.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            window.setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
            window.setWindowAnimations(mRes.getStyleId("LoginPickerBarAnimation"));
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0);
            window.setAttributes(attrs);
        }
    }

    /**
     * Used by the skip buttons and by rotation handling to close the bar.
     */
    public void forceDismiss() {
        super.dismiss();
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    /**
     * Only a showing bar is rebuilt. It is dismissed, its orientation is updated and it is shown
     * again, and only then is the agreement controller told about the new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (isShowing()) {
            forceDismiss();
            setOrientation(newConfig);
            showView();
            if (mAgreementController != null) {
                mAgreementController.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and touches outside the bar cannot close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOrientation(mContext.getResources().getConfiguration());
        setWindowAttributes();
        initViews();
    }

    /**
     * Returns this so that showView can be chained after it.
     */
    public LoginPickerBar setListener(OnLoginItemClickListener l) {
        mListener = l;
        return this;
    }

    /**
     * Re-reads the current configuration, then resizes and rebuilds the bar before showing it, so
     * it matches the present orientation. Unlike the entry dialog, the rating view is shown with
     * no anchor view.
     */
    public void showView() {
        setOrientation(mContext.getResources().getConfiguration());
        setWindowAttributes();
        initViews();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (RatingUtils.canShow()) {
                    RatingUtils.close();
                    RatingUtils.show(null);
                }
            }
        });
        show();
    }

    /**
     * For example, 1 item gives 162 + 24 + 0 = 186dp, and 3 items give 486 + 24 + 18 = 528dp.
     * Counts above 3 are capped at 528dp.
     */
    private int getLandscapeWidth(int num) {
        if (num == 0) {
            return 0;
        } else if (num > MAX_ITEM_NUM) {
            return MAX_ITEM_NUM * LANDSCAPE_ITEM_WIDTH + 2 * DIRECTION_BTN_WIDTH +
                    LANDSCAPE_DIVIDER_WIDTH * (MAX_ITEM_NUM - 1);
        } else {
            return num * LANDSCAPE_ITEM_WIDTH + 2 * DIRECTION_BTN_WIDTH + LANDSCAPE_DIVIDER_WIDTH * (num - 1);
        }
    }

    /**
     * Receives the picker itself, so a handler can close it after choosing a method.
     */
    public interface OnLoginItemClickListener {
        void onClick(LoginPickerBar picker, View view, String loginMethod);
    }
}
