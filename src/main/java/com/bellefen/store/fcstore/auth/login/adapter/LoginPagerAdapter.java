/*
 * Pages login-method buttons for a pager. The constructor copies the list, inserts a "more" entry
 * when there are over three methods and cuts the result into pages of at most three.
 * instantiateItem builds one horizontal row per page from each bean's resource names, using a
 * separate item layout for taptap. When the fcsdk_account_icon_hidden meta-data flag is set, it
 * also rearranges the icon and text. Clicks on any item go to the listener from
 * setOnPagerItemClickListener, which is read at click time and so may be set after pages exist.
 */
package com.bellefen.store.fcstore.auth.login.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.store.common.ui.PagerAdapter;
import com.bellefen.store.common.utils.ViewClickUtils;
import com.bellefen.store.fcstore.auth.login.bean.LoginTypeBean;

import java.util.ArrayList;
import java.util.List;

public class LoginPagerAdapter extends PagerAdapter {

    /**
     * one page max item num
     **/
    private static final int PAGE_MAX_ITEM_NUM = 3;

    private final Context mContext;
    private OnPagerItemClickListener mListener;
    private final FCResources mRes;

    /**
     * Each inner list is one page. They are sublist views into the copy made by newList, which is
     * not changed afterwards.
     */
    private final List<List<LoginTypeBean>> mData;
    private final boolean mRTL;
    private final boolean mAccountIconHidden;

    public LoginPagerAdapter(Context context, List<LoginTypeBean> data, boolean isRTL) {
        mContext = context;
        mRes = FCResources.getInstance(mContext);
        mRTL = isRTL;
        // Read once from manifest meta-data, defaulting to false, and used for every page built
        // later.
        mAccountIconHidden = isAccountIconHidden(context);

        // Paging data, fill the list.
        mData = new ArrayList<>();
        // Paging works on a copy, so inserting "more" leaves the caller's list untouched; data
        // must not be null.
        data = newList(data);
        subList(data, 0);
    }

    /**
     * 是否隐藏账号登录图标；
     * true,隐藏图标; false,不隐藏图标；
     */
    private boolean isAccountIconHidden(Context context){
        return AppUtil.getMetaDataBoolean(context, "fcsdk_account_icon_hidden", false);
    }

    /**
     * With five methods A to E the result is A, B, more, C, D, E; with three or fewer it is an
     * unchanged copy.
     */
    private List<LoginTypeBean> newList(List<LoginTypeBean> data) {
        List<LoginTypeBean> list = new ArrayList<>(data);
        if (list.size() > PAGE_MAX_ITEM_NUM) {
            LoginTypeBean loginMethodBean = new LoginTypeBean();
            loginMethodBean.setIconResId("bellefen_store_auth_login_method_more");
            loginMethodBean.setBgResId("bellefen_store_auth_login_bg_more");
            loginMethodBean.setNameResId("bellefen_store_auth_login_type_more");
            loginMethodBean.setLoginMethod("more");

            // Insert a more button as the third item
            list.add(PAGE_MAX_ITEM_NUM - 1, loginMethodBean);
        }
        return list;
    }

    /**
     * Recursively takes full pages while items remain past the page end. Six items give [0,3) and
     * [3,6), and five give [0,3) and [3,5). Three or fewer items, even none, give one page holding
     * the whole list, so getCount is never zero.
     */
    private void subList(List<LoginTypeBean> data, int startIndex) {
        int endIndex = startIndex + PAGE_MAX_ITEM_NUM;
        if (endIndex < data.size()) {
            mData.add(data.subList(startIndex, endIndex));

            subList(data, endIndex);
        } else {
            if (startIndex == 0) {
                mData.add(data);
            } else {
                mData.add(data.subList(startIndex, data.size()));
            }
        }
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the row that instantiateItem added and returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works here because the key object handed back by instantiateItem is the page
        // view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Sequence view.
        List<LoginTypeBean> list = mRTL ? mData.get(getCount() - 1 - position) : mData.get(position);

        // The second bound keeps a row at three items even if a page were longer.
        for (int i = 0; i < list.size() && i < PAGE_MAX_ITEM_NUM; i++) {
            final LoginTypeBean bean = list.get(i);

            // item layout
            View itemLayout;

            // Judging taptap special treatment
            if ("taptap".equalsIgnoreCase(bean.getLoginMethod())) {
                itemLayout = mRes.getLayout("bellefen_store_auth_login_picker_item_2");
            } else {
                itemLayout = mRes.getLayout("bellefen_store_auth_login_picker_item");
            }

            // Add the layout to LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The first item gets no start margin and each later one gets 9dp, so gaps appear only
            // between items.
            params.setMarginStart(i == 0 ? 0 : dp2px(9));
            linearLayout.addView(itemLayout, params);

            // Set data.
            // bg
            View itemView = itemLayout.findViewById(mRes.getId("login_picker_btn"));
            Drawable dr = mRes.getDrawable(bean.getBgResId());
            itemView.setBackgroundDrawable(dr);

            // icon
            ImageView itemIcon = itemLayout.findViewById(mRes.getId("login_picker_btn_icon"));
            dr = mRes.getDrawable(bean.getIconResId());
            itemIcon.setImageDrawable(dr);

            // text
            TextView itemText = itemLayout.findViewById(mRes.getId("login_picker_btn_text"));

            String itemName = mRes.getString(bean.getNameResId());
            itemText.setText(itemName);
            itemText.setTextColor(bean.getNameResColor());

            //Modified position
            if(mAccountIconHidden){
                // The pwd item drops its icon and centers its text across the whole button.
                if ("pwd".equalsIgnoreCase(bean.getLoginMethod())) {
                    itemIcon.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    //Center level
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    itemText.setLayoutParams(layoutParams);
                } else if (!"taptap".equalsIgnoreCase(bean.getLoginMethod())) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    //Center vertical
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    //On the right
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    layoutParams.addRule(RelativeLayout.END_OF, itemIcon.getId());
                    layoutParams.setMarginEnd(dp2px(20));
                    itemText.setLayoutParams(layoutParams);
                }else {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    lp.setMarginStart(dp2px(5));
                    itemText.setLayoutParams(lp);
                }
            }

            // bean and linearLayout are captured per item, so each click reports its own bean and
            // page row; a click before any listener is set is ignored.
            ViewClickUtils.clicks(itemLayout).call(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClick(linearLayout, view, bean);
                    }
                }
            });
        }

        // The row is attached to the container before it is returned, and destroyItem later
        // removes this same view.
        container.addView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return linearLayout;
    }

    /**
     * Converts dp to pixels with the display density and truncates, so 9dp at density 1.5 gives
     * 13.5, returned as 13.
     */
    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources().getDisplayMetrics());
    }

    public interface OnPagerItemClickListener {
        void onClick(ViewGroup parent, View view, LoginTypeBean bean);
    }

    public void setOnPagerItemClickListener(OnPagerItemClickListener listener) {
        this.mListener = listener;
    }
}
