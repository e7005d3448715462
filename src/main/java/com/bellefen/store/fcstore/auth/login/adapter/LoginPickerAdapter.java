/*
 * Supplies list rows for the login methods, one per bean in the given order. Each getView inflates
 * a fresh row, choosing a separate layout for taptap, and fills the icon, name, background and
 * text color from the bean's resource names. The fcsdk_account_icon_hidden meta-data flag decides
 * whether the pwd row shows its icon.
 */
package com.bellefen.store.fcstore.auth.login.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.store.fcstore.auth.login.bean.LoginTypeBean;

import java.util.ArrayList;
import java.util.List;

public class LoginPickerAdapter extends BaseAdapter {

    private final FCResources mRes;
    private final List<LoginTypeBean> mData;
    private final boolean mAccountIconHidden;

    public static class ViewHolder {
        View itemView;
        ImageView itemIcon;
        TextView itemText;
    }

    public LoginPickerAdapter(Context context, List<LoginTypeBean> data) {
        mRes = FCResources.getInstance(context);
        // The list is copied, and null becomes an empty list, so getCount returns 0 instead of
        // failing.
        mData = data == null ? new ArrayList<LoginTypeBean>() : new ArrayList<>(data);
        mAccountIconHidden = isAccountIconHidden(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    /**
     * convertView is always replaced by a newly inflated layout, so a recycled row built for the
     * other layout type is never reused; the cost is one inflation per call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Judging taptap special treatment
        if ("taptap".equalsIgnoreCase(mData.get(position).getLoginMethod())) {
            convertView = mRes.getLayout("bellefen_store_auth_login_picker_p_item_2");
        } else {
            convertView = mRes.getLayout("bellefen_store_auth_login_picker_p_item");
        }

        ViewHolder holder = new ViewHolder();
        holder.itemView = convertView.findViewById(mRes.getId("login_picker_btn"));
        holder.itemIcon = convertView.findViewById(mRes.getId("login_picker_btn_icon"));
        holder.itemText = convertView.findViewById(mRes.getId("login_picker_btn_text"));
        convertView.setTag(holder);

        LoginTypeBean obj = mData.get(position);

        Drawable dr;
        // icon
        dr = mRes.getDrawable(obj.getIconResId());
        // A null drawable or string from FCResources is skipped, leaving the layout's default in
        // place.
        if (dr != null) {
            holder.itemIcon.setImageDrawable(dr);
        }

        // name
        String nName = mRes.getString(obj.getNameResId());
        if (nName != null) {
            holder.itemText.setText(nName);
        }

        // bg
        dr = mRes.getDrawable(obj.getBgResId());
        if (dr != null) {
            holder.itemView.setBackgroundDrawable(dr);
        }

        // text color
        holder.itemText.setTextColor(obj.getNameResColor());

        // With the flag on, the pwd row hides its icon and every other row is set visible again;
        // with the flag off, visibility stays as the inflated layout has it.
        if(mAccountIconHidden){
            if ("pwd".equalsIgnoreCase(mData.get(position).getLoginMethod())) {
                holder.itemIcon.setVisibility(View.GONE);
                return convertView;
            }else {
                holder.itemIcon.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * 是否隐藏账号登录图标；
     * true,隐藏图标; false,不隐藏图标；
     */
    private boolean isAccountIconHidden(Context context){
        return AppUtil.getMetaDataBoolean(context, "fcsdk_account_icon_hidden", false);
    }

}
