/*
 * Renders each AccountResult.Item as a row with an icon, a name, a bind or bound status text, and
 * an arrow shown only while the item can still be bound. Rows are reused through convertView, with
 * a ViewHolder kept in the view tag, so the views are looked up once per inflated row. Skin text
 * and icon styles are applied only when a skin is available.
 */
package com.obtarel.store.dstore.auth.settings.bind;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.store.dstore.auth.model.AccountResult;
import com.obtarel.store.dstore.auth.utils.AccountUtils;
import com.obtarel.store.dstore.auth.utils.LoginUtils;

import java.util.List;

public class ThirdPartyAccountAdapter extends BaseAdapter {

    /**
     * Kept as passed, not copied, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private final List<AccountResult.Item> itemList;
    private final Activity mActivity;
    private final LCXResources mResource;

    public ThirdPartyAccountAdapter(Activity activity, List<AccountResult.Item> itemList) {
        this.mActivity = activity;
        this.mResource = LCXResources.getInstance(activity);
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public AccountResult.Item getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, because items carry no id of their own here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A layout is inflated by resource name only when there is no recycled view; the holder
        // stored in the tag lets later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = mResource.getLayout("dena_store_settings_bind_account_item");
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AccountResult.Item item = getItem(position);

        // Every field is set on every call because a recycled row still shows the previous item's
        // values.
        holder.mItemIconIv.setImageResource(getIconResId(item));
        holder.mItemNameTv.setText(getItemName(item));
        holder.mItemStatusTv.setText(getStatusText(item));
        holder.mItemArrowIv.setVisibility(getArrowVisibility(item));

        // skin
        if (Skin.available(mActivity)) {
            Skin.setContentTextStyle(mActivity, holder.mItemNameTv, Skin.Style.CONTENT_C1.name);
            Skin.setContentTextStyle(mActivity, holder.mItemStatusTv, Skin.Style.CONTENT_C1.name);
            LoginUtils.applyLoginIconSkin(mActivity, holder.mItemIconIv, item.getItemCode());
        }

        return convertView;
    }

    private int getArrowVisibility(AccountResult.Item item) {
        int visibility;
        if (item.getStatus() == 0) {
            visibility = View.VISIBLE;
        } else {
            // Any status other than 0 hides the arrow; INVISIBLE keeps its space, so the status
            // text does not shift.
            visibility = View.INVISIBLE;
        }
        return visibility;
    }

    private String getStatusText(AccountResult.Item item) {
        String statusText;
        // Status 0 shows the bind prompt, and any other value is treated as bound.
        if (item.getStatus() == 0) {
            statusText = mResource.getString("settings_account_info_item_bind_text");
        } else {
            statusText = mResource.getString("settings_account_info_item_bound_text");
        }
        return statusText;
    }

    private String getItemName(AccountResult.Item item) {
        return AccountUtils.getItemNameString(mActivity, item);
    }

    private int getIconResId(AccountResult.Item item) {
        int iconId = LoginUtils.getLoginIconId(mResource, item.getItemCode());
        // Zero is never a valid Android resource id, so it means LoginUtils has no icon for this
        // code and the drawable named by AccountUtils is used instead.
        if (iconId != 0) {
            return iconId;
        }
        return mResource.getDrawableId(AccountUtils.getItemIconName(item.getItemCode()));
    }

    /**
     * Not static, so it can use the adapter's mResource to resolve the view ids by name.
     */
    private class ViewHolder {
        private final ImageView mItemIconIv;
        private final TextView mItemNameTv;
        private final TextView mItemStatusTv;
        private final ImageView mItemArrowIv;

        public ViewHolder(View view) {
            mItemIconIv = view.findViewById(mResource.getId("id_settings_bind_item_icon"));
            mItemNameTv = view.findViewById(mResource.getId("id_settings_bind_item_name"));
            mItemStatusTv = view.findViewById(mResource.getId("id_settings_bind_item_bind_status"));
            mItemArrowIv = view.findViewById(mResource.getId("id_settings_bind_item_arrow"));
        }
    }
}
