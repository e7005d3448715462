/*
 * Shows a bottom dialog that lists login methods. In landscape it uses a horizontal pager with
 * arrow buttons, and in portrait it uses a vertical list. Both onCreate and showView follow the
 * same order: read the orientation into isLandscape, size the window, then build the views,
 * because every sizing helper reads that flag. A click on a method is passed to
 * OnLoginItemClickListener, unless an agreement controller exists and its agreements are
 * unchecked, in which case a warning toast is shown. The skip button reports a cancel error to
 * OnGetCredential and closes the dialog. onConfigurationChanged rebuilds the dialog only while it
 * is showing.
 */
package com.obtarel.store.dstore.auth.login;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.OnGetCredential;
import com.obtarel.store.common.ui.ViewPager;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.dstore.auth.login.adapter.LoginPagerAdapter;
import com.obtarel.store.dstore.auth.login.adapter.LoginPickerAdapter;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;

import java.util.List;

/**
 * Show a list of methods which can be used to login.
 */
public class LoginPickerBar extends Dialog {

    private static final int DIRECTION_BTN_WIDTH = 12;
    private static final int BOTTOM_LINE_HEIGHT = 1;

    /**
     * Sizes in dp, which dp2px converts to pixels before they are used in layout params.
     */
    private static final int PORTRAIT_ITEM_WIDTH = 250;
    private static final int PORTRAIT_ITEM_MARGIN = 12;
    private static final int PORTRAIT_DIVIDER_HEIGHT = 10;
    private static final int ITEM_HEIGHT = 44;

    private static final int LANDSCAPE_ITEM_WIDTH = 162;
    private static final int LANDSCAPE_DIVIDER_WIDTH = 9;

    /**
     * Caps how many items set the size: the portrait list height and the landscape pager width
     * stop growing past three items.
     */
    private static final int MAX_ITEM_NUM = 3;
    private static final int LANDSCAPE_MARGIN = 6;

    private final Context mContext;
    private final LCXResources mRes;
    /**
     * Created only when AgreementController.canShow is true; while null, clicks go to the listener
     * without any agreement check.
     */
    private AgreementController mAgreementController;
    /**
     * The layout inflated most recently; setParentViewWidth looks up its children here, so it must
     * be assigned before that call.
     */
    private View contentView;

    private final List<LoginTypeBean> mData;
    private final OnGetCredential mOnGetCredential;
    private OnLoginItemClickListener mListener;

    /**
     * Written only by setOrientation and read by getBarWidth, getWindowWidth and getWindowHeight.
     */
    private boolean isLandscape;

    public LoginPickerBar(Context context, List<LoginTypeBean> data, OnGetCredential onGetCredential) {
        super(context, LCXResources.getInstance(context).getStyleId("LCMBaseTransparentDialog"));
        mContext = context;
        mData = data;
        mOnGetCredential = onGetCredential;
        mRes = LCXResources.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor a touch outside closes the dialog; only the skip button or a
        // direct forceDismiss call does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Orientation must be set before the window is sized and the layout is chosen, or both
        // would use the previous flag.
        setOrientation(mContext.getResources().getConfiguration());
        setWindowAttributes();
        initViews();
    }

    private void initViews() {
        if (isLandscape()) {
            setLandscapeContentView();
        } else {
            setPortraitContentView();
        }
    }

    private void setLandscapeContentView() {
        contentView = mRes.getLayout("dena_store_auth_login_picker");

        if (AgreementController.canShow(mContext)) {
            LinearLayout agreementView =
                (LinearLayout) contentView.findViewById(mRes.getId("login_picker_agreement_landscape"));
            mAgreementController = new AgreementController(mContext, agreementView);
        }

        RelativeLayout parentLayout = (RelativeLayout) contentView.findViewById(mRes.getId("login_picker_parent_view"));
        RelativeLayout skipBtn = (RelativeLayout) contentView.findViewById(mRes.getId("login_picker_skip_btn"));
        // The skip button is hidden, and takes no space, unless canSkipLogin returns true.
        skipBtn.setVisibility(canSkipLogin() ? View.VISIBLE : View.GONE);
        skipBtn.setOnClickListener((View v) -> {
            // A skip is reported as a STORE_AUTH_CANCEL error, and the dialog closes even when no
            // credential callback was given.
            if (mOnGetCredential != null) {
                mOnGetCredential
                    .onError(DStoreError.DErrorType.STORE_AUTH_CANCEL.getErrorCode(), "User has skipped login");
            }
            forceDismiss();
        });
        ViewPager pager = (ViewPager) contentView.findViewById(mRes.getId("login_picker_pager"));
        final View leftBtn = contentView.findViewById(mRes.getId("login_picker_left_arrow"));
        final View rightBtn = contentView.findViewById(mRes.getId("login_picker_right_arrow"));
        LoginPagerAdapter adapter = new LoginPagerAdapter(mContext, mData);
        // With no listener set, every pager click is ignored, including the "more" item.
        adapter.setOnPagerItemClickListener((parent, view, bean) -> {
            if (mListener != null) {
                // The "more" item scrolls one page forward with animation instead of starting a
                // login.
                if ("more".equals(bean.getLoginMethod())) {
                    // more button
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                } else {
                    if (mAgreementController != null && !mAgreementController.agreementsChecked()) {
                        // should confirm agreements
                        ToastUtils.showShortToast(mContext,
                            mRes.getString("dena_store_login_confirm_agreement_warning"));
                    } else {
                        // specific login method
                        mListener.onClick(this, view, bean.getLoginMethod());
                    }
                }
            }
        });
        pager.setAdapter(adapter);
        leftBtn.setOnClickListener((View v) -> {
            int currentItem = pager.getCurrentItem();
            // Stays put on the first page.
            if (currentItem > 0) {
                pager.setCurrentItem(currentItem - 1, true);
            }
        });
        rightBtn.setOnClickListener((View v) -> {
            int currentItem = pager.getCurrentItem();
            // Stays put on the last page; for example, with 3 pages a click on page 2 does
            // nothing.
            if (currentItem + 1 < adapter.getCount()) {
                pager.setCurrentItem(currentItem + 1, true);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                leftBtn.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                // The right arrow is visible only on middle pages; with 3 pages, it shows only at
                // position 1.
                rightBtn
                    .setVisibility(position == 0 || position == adapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sizes the bar before setContentView attaches the layout to the dialog.
        setParentViewWidth(parentLayout, true);
        setContentView(contentView);
    }

    private void setPortraitContentView() {
        contentView = mRes.getLayout("dena_store_auth_login_picker_p");

        if (AgreementController.canShow(mContext)) {
            LinearLayout agreementView =
                (LinearLayout) contentView.findViewById(mRes.getId("login_picker_agreement_portrait"));
            mAgreementController = new AgreementController(mContext, agreementView);
        }

        RelativeLayout parentLayout = (RelativeLayout) contentView.findViewById(mRes.getId("login_picker_portrait_parent"));

        RelativeLayout skipBtn = (RelativeLayout) contentView.findViewById(mRes.getId("login_picker_skip_btn"));
        skipBtn.setVisibility(canSkipLogin() ? View.VISIBLE : View.GONE);
        skipBtn.setOnClickListener((View v) -> {
            if (mOnGetCredential != null) {
                mOnGetCredential
                    .onError(DStoreError.DErrorType.STORE_AUTH_CANCEL.getErrorCode(), "User has skipped login");
            }
            forceDismiss();
        });

        ListView listView = (ListView) contentView.findViewById(mRes.getId("login_picker_list_view"));
        LoginPickerAdapter adapter = new LoginPickerAdapter(mContext, mData);
        listView.setAdapter(adapter);
        // position indexes mData directly, because the adapter was built from the same list.
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            if (mAgreementController != null && !mAgreementController.agreementsChecked()) {
                // should confirm agreements
                ToastUtils.showShortToast(mContext, mRes.getString("dena_store_login_confirm_agreement_warning"));
            } else {
                // specific login method
                if (null != mListener) {
                    mListener.onClick(this, view, mData.get(position).getLoginMethod());
                }
            }
        });
        setParentViewWidth(parentLayout, false);
        setContentView(contentView);
    }

    private int getPortraitListHeight() {
        // Height in dp. With 2 items it is 44*2 + 12*2 + 1*10 = 122; with 3 items it is 176. More
        // than three items gives a fixed 203, and an empty list gives 0.
        if (mData.size() == 0) {
            return 0;
        } else if (mData.size() <= MAX_ITEM_NUM) {
            return ITEM_HEIGHT * mData.size() + PORTRAIT_ITEM_MARGIN * 2 +
                (mData.size() - 1) * PORTRAIT_DIVIDER_HEIGHT;
        } else {
            return 203;
        }
    }

    private int getLandscapeWidth(int itemNum) {
        // Width in dp. With 2 items it is 2*162 + 4*6 + 1*9 = 357; with 3 items it is 528. Any
        // count above three is clamped to 528.
        if (itemNum == 0) {
            return 0;
        }
        if (itemNum <= MAX_ITEM_NUM) {
            return itemNum * LANDSCAPE_ITEM_WIDTH + 4 * LANDSCAPE_MARGIN +
                (itemNum - 1) * LANDSCAPE_DIVIDER_WIDTH;
        }
        return MAX_ITEM_NUM * LANDSCAPE_ITEM_WIDTH + 4 * LANDSCAPE_MARGIN +
            (MAX_ITEM_NUM - 1) * LANDSCAPE_DIVIDER_WIDTH;
    }

    private void setParentViewWidth(View view, boolean isLandscape) {

        if (isLandscape) {
            // The landscape bar is 57 dp tall.
            int barHeight = dp2px(57);
            // The outer parent spans the whole window width, including any room for the skip
            // button, while the pager container below is centered at the narrower bar width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getWindowWidth(), barHeight);
            view.setLayoutParams(lp);

            RelativeLayout pagerParent = (RelativeLayout) contentView.findViewById(mRes.getId("login_picker_pager_parent"));
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(getBarWidth(), barHeight);
            lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lps.setMargins(0, 0, 0, dp2px(LANDSCAPE_MARGIN));
            pagerParent.setLayoutParams(lps);

            RelativeLayout skipBtn = (RelativeLayout) contentView.findViewById(mRes.getId("login_picker_skip_btn"));
            RelativeLayout.LayoutParams lps1 =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Places the skip button 10 dp to the right of the pager container, centered
            // vertically.
            lps1.addRule(RelativeLayout.RIGHT_OF, pagerParent.getId());
            lps1.addRule(RelativeLayout.CENTER_VERTICAL);
            lps1.setMargins(dp2px(10), 0, 0, 0);
            skipBtn.setLayoutParams(lps1);
        } else {
            LinearLayout agreementView =
                (LinearLayout) contentView.findViewById(mRes.getId("login_picker_agreement_portrait"));
            // The portrait parent sits above the agreement view, with a 10 dp gap, and is exactly
            // as tall as the list.
            RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(getWindowWidth(), dp2px(getPortraitListHeight()));
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ABOVE, agreementView.getId());
            lp.setMargins(0, 0, 0, dp2px(PORTRAIT_DIVIDER_HEIGHT));
            view.setLayoutParams(lp);

            RelativeLayout listParent =
                (RelativeLayout) contentView.findViewById(mRes.getId("login_picker_portrait_list_parent"));

            // The list container is centered, with a width of 250 + 2*12 = 274 dp.
            lp = new RelativeLayout.LayoutParams(getBarWidth(), dp2px(getPortraitListHeight()));
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            listParent.setLayoutParams(lp);

            // set skip btn
            RelativeLayout skipBtn = (RelativeLayout) contentView.findViewById(mRes.getId("login_picker_skip_btn"));
            RelativeLayout.LayoutParams lp1 =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.RIGHT_OF, listParent.getId());
            lp1.addRule(RelativeLayout.CENTER_VERTICAL);
            lp1.setMargins(dp2px(10), 0, 0, 0);
            skipBtn.setLayoutParams(lp1);
        }
    }

    private int getBarWidth() {
        if (isLandscape) {
            return dp2px(getLandscapeWidth(mData.size()));
        } else {
            return dp2px(PORTRAIT_ITEM_WIDTH + 2 * PORTRAIT_ITEM_MARGIN);
        }
    }

    private int getWindowWidth() {
        int width;
        if (isLandscape) {
            // A single landscape item still gets the two-item width (357 dp), so the window stays
            // at least that wide.
            if (mData.size() == 1) {
                width = dp2px(getLandscapeWidth(2));
            } else {
                width = dp2px(getLandscapeWidth(mData.size()));
            }
        } else {
            width = dp2px(PORTRAIT_ITEM_WIDTH + 2 * PORTRAIT_ITEM_MARGIN);
        }
        // A skippable login adds 2*34 = 68 dp. For example, portrait becomes 274 + 68 = 342 dp.
        return canSkipLogin() ? dp2px(34) * 2 + width : width;
    }

    private int getWindowHeight() {
        if (isLandscape) {
            return WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            // The list height plus 150 dp, each part rounded up separately by dp2px; for example,
            // 3 items give dp2px(176) + dp2px(150).
            return dp2px(getPortraitListHeight()) + dp2px(150);
        }
    }

    private void setWindowAttributes() {

        Window window = getWindow();
        // Without a window, the dialog keeps its default size and type.
        if (null == window) {
            return;
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getWindowWidth();
        params.height = getWindowHeight();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // While a rating window is showing, the dialog uses sub-window type LAST_SUB_WINDOW;
        // otherwise it uses a plain application window.
        if (CommonCapabilities.getInstance().isRatingShowing()) {
            window.setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        }
        window.setWindowAnimations(mRes.getStyleId("LoginPickerBarAnimation"));
        // The transparent background and zero dim leave the screen behind the bar visible and
        // undimmed.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0f);
        window.setAttributes(params);
    }

    /**
     * Every call rebuilds the content view and agreement controller from scratch before showing.
     */
    public void showView() {
        setOrientation(mContext.getResources().getConfiguration());
        setWindowAttributes();
        initViews();
        show();
    }

    /**
     * Calls Dialog.dismiss on the superclass directly, so it closes the dialog whatever dismiss
     * the subclass may have.
     */
    public void forceDismiss() {
        super.dismiss();
    }

    /**
     * Not a Dialog callback, so the host must forward configuration changes here. Nothing happens
     * while the dialog is hidden.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (isShowing()) {
            forceDismiss();
            setOrientation(newConfig);
            showView();
        }
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    private void setOrientation(Configuration configuration) {
        isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        LCXLog.d("isLandscape: " + isLandscape);
    }

    private boolean canSkipLogin() {
        return AppUtil.getMetaDataBoolean(mContext, "canSkipLogin", false);
    }

    /**
     * Rounds up, not down; for example, 57 dp at density 1.5 gives 85.5, which becomes 86 px.
     */
    private int dp2px(float dpValue) {
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
            mContext.getResources().getDisplayMetrics()));
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public LoginPickerBar setListener(OnLoginItemClickListener mListener) {
        this.mListener = mListener;
        return this;
    }

    public interface OnLoginItemClickListener {

        /**
         * method is the string from LoginTypeBean.getLoginMethod for the clicked item.
         */
        void onClick(LoginPickerBar dialog, View view, String method);
    }
}
