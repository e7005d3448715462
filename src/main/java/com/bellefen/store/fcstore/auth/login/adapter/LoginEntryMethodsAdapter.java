/*
 * Binds a list of login-method beans to rows of an AdapterView. Each row is inflated once from a
 * layout looked up by name through FCResources, and its icon and label views are cached in a
 * ViewHolder stored as the row's tag. Every bind then sets the icon and localized name for that
 * position and reapplies the icon skin and content text style, so a recycled row never keeps the
 * previous item's look.
 */
package com.bellefen.store.fcstore.auth.login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.store.fcstore.auth.login.bean.LoginTypeBean;
import com.bellefen.store.fcstore.auth.utils.LoginUtils;

import java.util.List;

/**
 * 第三方登录入口Adapter
 */
public class LoginEntryMethodsAdapter extends BaseAdapter {

    /**
     * Caches the two child views so a recycled row skips the findViewById lookups on later binds.
     */
    static class ViewHolder {
        ImageView itemIcon;
        TextView itemText;
    }

    private final Context mContext;
    private final FCResources R;
    /**
     * Held by reference, not copied, so changes the caller makes to this list reach the rows only
     * after notifyDataSetChanged.
     */
    private final List<LoginTypeBean> mData;

    public LoginEntryMethodsAdapter(Context context, List<LoginTypeBean> data) {
        mContext = context;
        R = FCResources.getInstance(context);
        mData = data;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = R.getLayout("bellefen_store_auth_login_entry_methods_item");
            holder = new ViewHolder();
            holder.itemIcon = (ImageView) convertView.findViewById(R.getId("item_icon"));
            holder.itemText = (TextView) convertView.findViewById(R.getId("item_text"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LoginTypeBean loginPickerBean = mData.get(position);
        // icon
        holder.itemIcon.setImageResource(LoginUtils.getLoginIconId(R, loginPickerBean.getLoginMethod()));
        // text
        holder.itemText.setText(R.getString(loginPickerBean.getNameResId()));
        // 设置皮肤
        LoginUtils.applyLoginIconSkin(mContext, holder.itemIcon, loginPickerBean.getLoginMethod());
        Skin.setContentTextStyle(mContext, holder.itemText, Skin.Style.CONTENT_C1.name);

        return convertView;
    }
}
