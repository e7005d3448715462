/*
 * Builds the floating menu icon from an inflated resource layout and keeps two pieces of state,
 * the docked side and the silent flag, which every visibility and drawable choice reads. After
 * construction, init should be called once so the animation strip is anchored to the side opposite
 * the dock, hidden, and the icon shown in its active form. Taps go through performClick, which
 * either wakes a silent icon or forwards a menu click to the registered listener. The four slide
 * methods translate the strip by animWidth and toggle the strip layout and side backgrounds from
 * animator callbacks. Those visibility changes happen when each 60 ms animation starts or ends,
 * not when the method is called.
 */
package com.bellefen.store.fcstore.menubar.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.store.common.utils.StoreLog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Floating menu icon that docks left or right, can collapse to a silent logo, and slides a
 * second-level menu strip in and out.
 */
public final class MenuBarView extends RelativeLayout {

    /**
     * Read by showMenuBarBackground, changeSilentDrawable and changeRuleForAnimLayout; changing it
     * alone does not update any view.
     */
    private boolean isLeft = true;// 菜单当前停靠边(左、右)
    /**
     * Chooses the branch in performClick; only changeSilentStatus writes it, so it matches the
     * icon visibilities that method last set.
     */
    private boolean isSilent = false;// 菜单当前静默状态(是、否)

    private ImageView mIconOuter;// 用户头像
    private ImageView mIconInner;// 渐变圆环
    private ImageView mIconSilent;// 收起来的麻花dstore logo

    /**
     * The view actually translated by the slide animators; its translationX is left at the end
     * value when each animation finishes.
     */
    private View mMenuBarAnim;// 二级菜单的出现/消失动画
    /**
     * Container of the animated strip; its alignment rule is flipped by side, and its visibility
     * is toggled around each animation.
     */
    private View mMenuBarAnimLayout;// 二级菜单的出现/消失动画布局
    private View mMenuBarBgLayout;// 菜单背景布局
    private View mMenuBarLeftBg;// 菜单左侧背景
    private View mMenuBarRightBg;// 菜单右侧背景

    private final LayoutInflater inflater;
    private final FCResources mRes;

    private OnMenuBarClickListener mOnMenuBarClickListener;

    /**
     * Pixel distance every slide animation travels; the enter and exit animations use the same
     * value so the strip ends where it started.
     */
    private final int animWidth;

    public MenuBarView(Context context) {
        super(context);
        // inflater and mRes must be assigned before initView, which uses both to inflate the
        // layout and look up view ids.
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mRes = FCResources.getInstance(context);
        // Read once here into a final field, so the slide distance is fixed for the life of this
        // view.
        this.animWidth =  FCResources.getInstance(context).getDimensionPixelSize("bellefen_store_menubar_anim_layout_width");
        initView();
    }

    /**
     * 注册点击监听事件
     * 
     * @param onMenuBarClickListener
     */
    public void setOnMenuBarClickListener(OnMenuBarClickListener onMenuBarClickListener) {
        this.mOnMenuBarClickListener = onMenuBarClickListener;
    }

    /**
     * 加载控件布局
     */
    private void initView() {
        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // so the findViewById calls below find them.
        inflater.inflate(mRes.getLayoutId("bellefen_store_menubar_view_layout"), this);
        mIconOuter = (ImageView) findViewById(mRes.getId("bellefen_menubar_icon_outter"));// 用户头像栏
        mIconInner = (ImageView) findViewById(mRes.getId("bellefen_menubar_icon_inner"));// 渐变圆环
        // Only the exact region string cn selects the alternate ring drawable; null or any other
        // value falls to the default.
        if ("cn".equals(CommonCapabilities.getInstance().getStoreRegion())) {
            mIconInner.setImageResource(mRes.getDrawableId("bellefen_store_menubar_icon_inner_cn"));
        } else {
            mIconInner.setImageResource(mRes.getDrawableId("bellefen_store_menubar_icon_inner"));
        }
        mIconSilent = (ImageView) findViewById(mRes.getId("bellefen_menubar_icon_silent"));// 收起来的麻花状态
        mMenuBarBgLayout = findViewById(mRes.getId("bellefen_store_menubar_bg"));
        mMenuBarLeftBg = findViewById(mRes.getId("bellefen_store_menubar_left_bg"));// 二级菜单背景(悬停在左侧)
        mMenuBarRightBg = findViewById(mRes.getId("bellefen_store_menubar_right_bg"));// 二级菜单背景(悬停在右侧)
        mMenuBarAnim = findViewById(mRes.getId("bellefen_store_menubar_anim_view"));// 二级菜单的出现/消失动画
        mMenuBarAnimLayout = findViewById(mRes.getId("bellefen_store_menubar_anim_view_layout"));// 二级菜单的出现/消失动画布局
    }

    /**
     * 初始化,不管当前菜单居左还是居右停靠,都需要调用一次该方法
     */
    public void init(boolean isLeft) {
        this.isLeft = isLeft;
        StoreLog.d(" init --- isLeft: " + isLeft);
        // The anchoring rule is set first, so the strip sits on the side opposite the dock before
        // anything is shown.
        changeRuleForAnimLayout();
        mMenuBarAnimLayout.setVisibility(View.INVISIBLE);// 菜单动画层不可见
        hideMenuBarBackground();// 一级菜单悬浮窗口背景不可见
        // Leaves the icon active, with both icon layers visible, the silent logo gone and isSilent
        // false; this repeats the background hide already done above.
        changeSilentStatus(false);
    }

    public boolean isSilent() {
        return this.isSilent;
    }

    /**
     * A click on a silent icon only wakes it and calls onActive; onClick, which opens the menu,
     * fires only when the icon is already active.
     */
    @Override
    public boolean performClick() {
        // The superclass call still dispatches any OnClickListener set on the view; its result is
        // ignored, and true is always returned.
        super.performClick();

        if (isSilent) {// 静默状态下,激活icon状态
            if (mOnMenuBarClickListener != null) {
                // onActive receives true as its first argument here, while onClick below receives
                // false.
                mOnMenuBarClickListener.onActive(true, isLeft);// 回调:激活icon状态
            }

            // The flag is cleared after the callback, so a listener that calls isSilent inside
            // onActive still sees true.
            changeSilentStatus(false);// 修改icon当前状态(不是静默状态)
        } else {
            if (mOnMenuBarClickListener != null) {
                mOnMenuBarClickListener.onClick(false, isLeft);// 回调:点击icon(弹出二级菜单)
            }
        }

        return true;
    }

    /**
     * 显示/隐藏菜单背景
     * 
     * @param isShow
     */
    public void changeMenuBarBackgroundStatus(boolean isShow) {
        if (isShow) {
            showMenuBarBackground();
        } else {
            hideMenuBarBackground();
        }
    }

    /**
     * 隐藏菜单背景
     */
    public void hideMenuBarBackground() {
        mMenuBarLeftBg.setVisibility(View.INVISIBLE);
        mMenuBarRightBg.setVisibility(View.INVISIBLE);
        // Unlike silent mode, the container stays visible here; only the two side backgrounds are
        // hidden.
        mMenuBarBgLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The background on the side away from the docked edge is shown: docked left shows the right
     * background.
     */
    private void showMenuBarBackground() {
        // The container is made visible first, since silent mode may have set it to GONE.
        mMenuBarBgLayout.setVisibility(View.VISIBLE);
        if (isLeft) {
            mMenuBarRightBg.setVisibility(View.VISIBLE);
            mMenuBarLeftBg.setVisibility(View.INVISIBLE);
        } else {
            mMenuBarLeftBg.setVisibility(View.VISIBLE);
            mMenuBarRightBg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The silent drawable is not refreshed here; call changeSilentDrawable if the icon is
     * currently silent.
     */
    public void setLeft(boolean isLeft) {
        this.isLeft = isLeft;
        changeRuleForAnimLayout();
    }

    /**
     * 返回当前悬停在左/右
     * 
     * @return true 左侧; false 右侧
     */
    public boolean isLeft() {
        return this.isLeft;
    }

    /**
     * 更新菜单icon的静默状态
     * 
     * @param toSilent
     */
    public void changeSilentStatus(boolean toSilent) {// toSilent: 是否静默状态

        if (toSilent) {// 更新为静默状态
            changeSilentDrawable();
            mIconSilent.setVisibility(View.VISIBLE);
            mIconInner.setVisibility(View.GONE);
            mIconOuter.setVisibility(View.GONE);
            // The whole background container is removed from layout while silent, so only the logo
            // takes space.
            mMenuBarBgLayout.setVisibility(View.GONE);
            this.isSilent = true;// 静默状态
        } else {// 更新为非静默状态
            mIconInner.setVisibility(View.VISIBLE);
            mIconOuter.setVisibility(View.VISIBLE);
            mIconSilent.setVisibility(View.GONE);
            hideMenuBarBackground();
            this.isSilent = false;
        }
    }

    /**
     * Chooses the logo by the current side, so set isLeft before calling.
     */
    public void changeSilentDrawable() {
        Drawable silentDrawable = null;
        if (isLeft) {
            silentDrawable = mRes.getDrawable("bellefen_store_menubar_silent_left");
        } else {
            silentDrawable = mRes.getDrawable("bellefen_store_menubar_silent_right");
        }

        if (mIconSilent != null) {
            mIconSilent.setImageDrawable(silentDrawable);
        }
    }

    /**
     * 修改菜单动画布局位置
     */
    private void changeRuleForAnimLayout() {
        StoreLog.d(" changeRuleForAnimLayout --- isLeft: " + isLeft);
        if (isLeft) {// 停靠左侧
            RelativeLayout.LayoutParams animLP = (RelativeLayout.LayoutParams) mMenuBarAnimLayout
                    .getLayoutParams();
            // The opposite rule is removed first so the two alignment rules never both apply.
            animLP.removeRule(RelativeLayout.ALIGN_PARENT_START);
            // A value of -1 equals RelativeLayout.TRUE; docked left anchors the strip to the
            // parent's end edge, and the other branch anchors it to the start edge.
            animLP.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
            mMenuBarAnimLayout.setLayoutParams(animLP);
            mMenuBarAnim.setBackgroundDrawable(mRes.getDrawable("bellefen_store_menubar_list_bg_left"));
        } else {
            RelativeLayout.LayoutParams animLP = (RelativeLayout.LayoutParams) mMenuBarAnimLayout
                    .getLayoutParams();
            animLP.removeRule(RelativeLayout.ALIGN_PARENT_END);
            animLP.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
            mMenuBarAnimLayout.setLayoutParams(animLP);
            mMenuBarAnim.setBackgroundDrawable(mRes
                    .getDrawable("bellefen_store_menubar_list_bg_right"));
        }
    }

    public ImageView getIconOuter() {
        return this.mIconOuter;
    }

    /**
     * 二级菜单从左向右进入的动画
     */
    public void enterLeft2RightAnim() {
        mMenuBarAnimLayout.setVisibility(View.VISIBLE);
        hideMenuBarBackground();
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mMenuBarAnim, "translationX",
                new float[] { 0, animWidth });
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // The background is shown only once the slide ends and the strip is hidden in the
                // same callback, so the strip and the side background are not both visible at the
                // end.
                showMenuBarBackground();
                mMenuBarAnimLayout.setVisibility(View.INVISIBLE);
            };

            public void onAnimationStart(Animator animation) {
            };
        });
        translationAnimator.setDuration((long) 60);
        translationAnimator.start();

    }

    /**
     * 二级菜单向左退出的动画:向左走
     */
    public void exitRight2LeftAnim() {
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mMenuBarAnim, "translationX",
                new float[] { animWidth, 0 });
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // Only the strip is hidden when the exit ends; the background stays hidden from
                // onAnimationStart until another method shows it.
                mMenuBarAnimLayout.setVisibility(View.INVISIBLE);
            };

            public void onAnimationStart(Animator animation) {
                mMenuBarAnimLayout.setVisibility(View.VISIBLE);
                hideMenuBarBackground();
            };
        });
        translationAnimator.setDuration((long) 60);
        // The 240 ms delay plus the 60 ms duration means the strip finishes about 300 ms after the
        // call.
        translationAnimator.setStartDelay(240);
        translationAnimator.start();
    }

    /**
     * 二级菜单从右向左进入的动画
     */
    public void enterRight2LeftAnim() {
        mMenuBarAnimLayout.setVisibility(View.VISIBLE);
        hideMenuBarBackground();
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mMenuBarAnim, "translationX",
                new float[] { 0, -animWidth });
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                showMenuBarBackground();
                mMenuBarAnimLayout.setVisibility(View.INVISIBLE);
            };

            public void onAnimationStart(Animator animation) {
            };
        });
        translationAnimator.setDuration((long) 60);
        translationAnimator.start();
    }

    /**
     * 二级菜单向右退出的动画:向右走
     */
    public void exitLeft2RightAnim() {
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mMenuBarAnim, "translationX",
                new float[] { -animWidth, 0 });
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                mMenuBarAnimLayout.setVisibility(View.INVISIBLE);
            };

            public void onAnimationStart(Animator animation) {
                mMenuBarAnimLayout.setVisibility(View.VISIBLE);
                hideMenuBarBackground();
            };
        });
        translationAnimator.setDuration((long) 60);
        translationAnimator.setStartDelay(240);
        translationAnimator.start();
    }

    /**
     * 监听菜单icon被点击事件
     */
    public interface OnMenuBarClickListener {
        /**
         * 当悬浮窗口处于静默状态下,被点击一次后的动作,将窗口恢复
         * 
         * @param bool 是否重置窗口状态(true 重置状态,false 不重置状态)
         * @param left 当前窗口是否停靠在左侧(true 左侧, false 右侧)
         */
        void onActive(boolean bool, boolean left);

        /**
         * 点击菜单icon后的动作,弹出二级菜单
         * 
         * @param bool 是否重置窗口状态(true 重置状态,false 不重置状态)
         * @param left 当前窗口是否停靠在左侧(true 左侧, false 右侧)
         */
        void onClick(boolean bool, boolean left);

    }
}
