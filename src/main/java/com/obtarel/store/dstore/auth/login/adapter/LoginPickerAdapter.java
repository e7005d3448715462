/*
 * Adapts a list of login methods into button rows for an AdapterView. Each getView call inflates a
 * fresh layout, picking an alternate one for one specific method. It then fills the icon, name,
 * background and text color from the resource names on the bean. When the account-icon meta-data
 * flag is set, the icon is shown for every method except the password one.
 */
package com.obtarel.store.dstore.auth.login.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;

import java.util.ArrayList;
import java.util.List;

public class LoginPickerAdapter extends BaseAdapter {

    static class ViewHolder {
        View itemView;
        ImageView itemIcon;
        TextView itemText;
    }

    private final LCXResources mRes;
    private final List<LoginTypeBean> mData;
    private final boolean mAccountIconHidden;

    public LoginPickerAdapter(Context context, List<LoginTypeBean> data) {
        mRes = LCXResources.getInstance(context);
        // Copies the input so later changes by the caller don't alter the rows; a null list yields
        // an empty adapter.
        mData = (null == data) ? new ArrayList<LoginTypeBean>() : new ArrayList<>(data);
        mAccountIconHidden = isAccountIconHidden(context);
    }

    private boolean isAccountIconHidden(Context context) {
        return AppUtil.getMetaDataBoolean(context, "lcx_account_icon_hidden", false);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String layoutName;
        String loginMethod = mData.get(i).getLoginMethod();
        if("taptap".equalsIgnoreCase(loginMethod)) {
            layoutName = "dena_store_auth_login_picker_p_item_2";
        } else {
            layoutName = "dena_store_auth_login_picker_p_item";
        }
        // The passed-in view is not reused; inflating each time means a row never carries the
        // layout chosen for a different method.
        view = mRes.getLayout(layoutName);
        ViewHolder holder = new ViewHolder();
        holder.itemView = view.findViewById(mRes.getId("login_picker_btn"));
        holder.itemIcon = (ImageView) view.findViewById(mRes.getId("login_picker_btn_icon"));
        holder.itemText = (TextView) view.findViewById(mRes.getId("login_picker_btn_text"));
        view.setTag(holder);

        LoginTypeBean bean = mData.get(i);
        Drawable d = mRes.getDrawable(bean.getIconResId());
        // When a lookup returns null, the view keeps whatever its layout defines.
        if (null != d) {
            holder.itemIcon.setImageDrawable(d);
        }
        String text = mRes.getString(bean.getNameResId());
        if (null != text) {
            holder.itemText.setText(text);
        }
        d = mRes.getDrawable(bean.getBgResId());
        if (null != d) {
            holder.itemView.setBackgroundDrawable(d);
        }
        holder.itemText.setTextColor(bean.getNameResColor());
        // Visibility is touched only when the flag is set: the password entry hides its icon and
        // every other method shows it.
        if (mAccountIconHidden) {
            if ("pwd".equalsIgnoreCase(mData.get(i).getLoginMethod())) {
                holder.itemIcon.setVisibility(View.GONE);
            } else {
                holder.itemIcon.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

}
