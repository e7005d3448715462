/*
 * Lays out login methods as horizontal pages of at most three buttons for a pager. The constructor
 * copies the input and, when it holds more than three methods, inserts a synthetic "more" entry at
 * the third slot. It then cuts that list into consecutive pages kept in mData. instantiateItem
 * builds one page as a LinearLayout of inflated buttons, adjusts text placement when the meta-data
 * flag hides the account icon, and forwards clicks to the listener set through
 * setOnPagerItemClickListener. The view of each page is also the object the pager tracks.
 */
package com.obtarel.store.dstore.auth.login.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.store.common.ui.PagerAdapter;
import com.obtarel.store.common.utils.ViewClickUtils;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;

import java.util.ArrayList;
import java.util.List;

public class LoginPagerAdapter extends PagerAdapter {

    public interface OnPagerItemClickListener {
        void onClick(ViewGroup container, View view, LoginTypeBean lb);
    }

    /**
     * Page capacity, which also fixes where the "more" entry is inserted (index 2).
     */
    private static final int PAGE_MAX_ITEM_NUM = 3;

    private final Context mContext;
    private final LCXResources mRes;
    private final List<List<LoginTypeBean>> mData;
    private OnPagerItemClickListener mListener;
    /**
     * Read once in the constructor, so pages follow the flag's value at construction time.
     */
    private final boolean mAccountIconHidden;

    public LoginPagerAdapter(Context context, List<LoginTypeBean> data) {
        mContext = context;
        mRes = LCXResources.getInstance(context);
        mAccountIconHidden = isAccountIconHidden(context);
        mData = new ArrayList<>();
        List<LoginTypeBean> newList = newList(data);
        subList(newList, 0);
    }

    /**
     * 登录入口四个及以上强制显示“更多”，位于第三个位置，固加上“更多”按钮数据
     */
    private List<LoginTypeBean> newList(List<LoginTypeBean> list) {
        List<LoginTypeBean> newList = new ArrayList<>(list);
        // Example: four methods a, b, c, d become a, b, more, c, d; with three or fewer methods no
        // entry is added.
        if (newList.size() > PAGE_MAX_ITEM_NUM) {
            LoginTypeBean loginTypeBean = new LoginTypeBean();
            loginTypeBean.setIconResId("dena_store_auth_login_method_more");
            loginTypeBean.setBgResId("dena_store_auth_login_bg_more");
            loginTypeBean.setNameResId("dena_store_auth_login_type_more");
            loginTypeBean.setLoginMethod("more");
            newList.add(PAGE_MAX_ITEM_NUM - 1, loginTypeBean);
        }
        return newList;
    }

    private void subList(List<LoginTypeBean> list, int fromIndex) {
        // The strict comparison avoids an empty trailing page. Five items give pages [0,3) and
        // [3,5), and six give [0,3) and [3,6). Three or fewer items, including an empty list, give
        // one page holding the whole list.
        if (fromIndex + PAGE_MAX_ITEM_NUM < list.size()) {
            int toIndex = fromIndex + PAGE_MAX_ITEM_NUM;
            // These pages are views backed by the private copy made in newList, so later changes
            // to the caller's list do not affect them.
            mData.add(list.subList(fromIndex, toIndex));
            subList(list, toIndex);
        } else {
            if (fromIndex == 0) {
                mData.add(list);
            } else {
                mData.add(list.subList(fromIndex, list.size()));
            }
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public void setOnPagerItemClickListener(OnPagerItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        List<LoginTypeBean> pagerItem = mData.get(position);
        // The second bound matters only if a page ever holds more than three items, which
        // pagination already prevents.
        for (int i = 0; i < pagerItem.size() && i < PAGE_MAX_ITEM_NUM; i ++) {
            final LoginTypeBean bean = pagerItem.get(i);
            View v;
            if ("taptap".equalsIgnoreCase(bean.getLoginMethod())) {
                v = mRes.getLayout("dena_store_auth_login_picker_item_2");
            } else {
                v = mRes.getLayout("dena_store_auth_login_picker_item");
            }
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 控制多第三方按钮间距
            lparams.setMarginStart(i == 0 ? 0 : dp2px(9));
            linearLayout.addView(v, lparams);
            v.findViewById(mRes.getId("login_picker_btn"))
                    .setBackgroundDrawable(mRes.getDrawable(bean.getBgResId()));

            ImageView loginIcon = (ImageView) v.findViewById(mRes.getId("login_picker_btn_icon"));
            loginIcon.setImageDrawable(mRes.getDrawable(bean.getIconResId()));

            TextView tv = (TextView) v.findViewById(mRes.getId("login_picker_btn_text"));
            tv.setText(mRes.getString(bean.getNameResId()));
            tv.setTextColor(bean.getNameResColor());
            // Without the flag the text keeps the params from its layout. With it, the password
            // entry drops its icon and centers its text. The method that uses the alternate layout
            // gets LinearLayout params, centered with a 5dp start margin. All others place the
            // text after the icon, aligned to the end, with a 20dp end margin.
            if (mAccountIconHidden) {
                if ("pwd".equalsIgnoreCase(bean.getLoginMethod())) {
                    loginIcon.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    tv.setLayoutParams(params);
                } else {
                    if ("taptap".equalsIgnoreCase(bean.getLoginMethod())) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        params.setMarginStart(dp2px(5.0f));
                        tv.setLayoutParams(params);
                    } else {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        params.addRule(RelativeLayout.END_OF, loginIcon.getId());
                        params.setMargins(0, 0, dp2px(20.0f), 0);
                        tv.setLayoutParams(params);
                    }
                }
            }

            // mListener is read when the click happens, so a listener set after pages were built
            // still receives it; the whole page layout is passed as the container.
            ViewClickUtils.clicks(v).call(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.onClick(linearLayout, view, bean);
                    }
                }
            });
        }

        container.addView(linearLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return linearLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object returned by instantiateItem is the page view itself, which is why removal
        // casts it and isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Converts using the display density and truncates: 9dp at density 1.5 is 13.5px, returned as
     * 13.
     */
    private int dp2px(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics()));
    }

    private boolean isAccountIconHidden(Context context) {
        return AppUtil.getMetaDataBoolean(context, "lcx_account_icon_hidden", false);
    }
}
