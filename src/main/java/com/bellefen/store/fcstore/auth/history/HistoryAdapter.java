/*
 * Renders HistoryBean entries as ListView rows, each with a login-method icon, the displayed
 * account, a last-login hint and a right-hand icon. getView inflates or reuses a row and caches
 * its child views in a ViewHolder stored as the row's tag. It then fills the row from the bean at
 * that position and attaches click handlers. Taps on the row and on the right icon go to the
 * OnItemClickListener, if one is set, with the bean's account and the position. The adapter keeps
 * the caller's list by reference, so callers change that list and then call notifyDataSetChanged.
 */
package com.bellefen.store.fcstore.auth.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.store.fcstore.auth.utils.LoginUtils;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<HistoryBean> mList;
    /**
     * Looks up layouts, strings and view ids by name; ViewHolder reads it through the enclosing
     * adapter.
     */
    private final FCResources R;

    /**
     * Read once, at construction, from the fcsdk_account_icon_hidden flag (default false). Rows do
     * not see later changes.
     */
    private final boolean mAccountIconHidden;

    /**
     * Row handlers read this field when clicked, not when bound, so setting or replacing it later
     * still affects rows already shown.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public HistoryAdapter(Context context, List<HistoryBean> list) {
        mContext = context;
        R = FCResources.getInstance(context);
        mAccountIconHidden = isAccountIconHidden(context);
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return mList != null ? position : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as tag, so findViewById runs once per
        // inflated row, not on every bind.
        if (convertView == null) {
            convertView = R.getLayout("bellefen_store_auth_login_history_item");
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final HistoryBean historyBean = mList.get(position);
        viewHolder.iconLeft.setImageResource(LoginUtils.getLoginIconId(R, historyBean.getLoginMethod()));
        viewHolder.account.setText(historyBean.getShowedAccount());
        // Null for the second view means only this row's hint changes; it shows when the bean
        // matches HistoryUtils.mLastLoginBean by account and method.
        HistoryUtils.setItemHint(viewHolder.hint, null, R.getString("bellefen_store_auth_last_login_text"), historyBean);
        // Both branches set visibility because rows are recycled: a row hidden for a "pwd" entry
        // must become visible again when rebound to another method. When the flag is false,
        // visibility is not touched.
        if (mAccountIconHidden) {
            if ("pwd".equalsIgnoreCase(historyBean.getLoginMethod())) {
                viewHolder.iconLeft.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.iconLeft.setVisibility(View.VISIBLE);
            }
        }

        if (Skin.available(mContext)) {
            Skin.apply(mContext, new Skin.Styleable(viewHolder.account, Skin.Style.INPUT),
                    new Skin.Styleable(viewHolder.hint, Skin.Style.INPUT_HINT));
            LoginUtils.applyLoginIconSkin(mContext, viewHolder.iconLeft, historyBean.getLoginMethod());
        }
        // New listeners replace those from the row's previous use on every bind, so each captures
        // the bean and position of the current binding.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(historyBean.getAccount(), position);
                }
            }
        });
        viewHolder.iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCloseBtnClick(historyBean.getAccount(), position);
                }
            }
        });
        return convertView;
    }

    /**
     * Non-static inner class because it resolves view ids through the adapter's R.
     */
    private class ViewHolder {
        View rootView;
        TextView account;
        TextView hint;
        ImageView iconLeft;
        ImageView iconRight;

        public ViewHolder(View rootView) {
            super();
            this.rootView = rootView;
            this.account = (TextView) rootView.findViewById(R.getId("account_text"));
            this.hint = (TextView) rootView.findViewById(R.getId("account_hint"));
            this.iconLeft = (ImageView) rootView.findViewById(R.getId("account_icon_left"));
            this.iconRight = (ImageView) rootView.findViewById(R.getId("account_icon_right"));
        }
    }

    /**
     * Both callbacks receive the bean's account, not its displayed form, and the row's index in
     * the adapter's list.
     */
    public interface OnItemClickListener {
        void onItemClick(String account, int positon);

        void onCloseBtnClick(String account, int positon);
    }

    private boolean isAccountIconHidden(Context context) {
        return AppUtil.getMetaDataBoolean(context, "fcsdk_account_icon_hidden", false);
    }
}
