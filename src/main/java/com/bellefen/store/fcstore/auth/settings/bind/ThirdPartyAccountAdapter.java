/*
 * Renders each AccountResult.Item as a row with an icon, a name, bind-status text and an arrow,
 * and reuses rows through a ViewHolder stored in the row's tag. It keeps the list reference it was
 * given, so the dialog's status changes appear after notifyDataSetChanged. Status 0 shows the bind
 * text and a visible arrow; any other value shows the bound text and hides the arrow.
 */
package com.bellefen.store.fcstore.auth.settings.bind;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.store.fcstore.auth.model.AccountResult;
import com.bellefen.store.fcstore.auth.utils.AccountUtils;
import com.bellefen.store.fcstore.auth.utils.LoginUtils;

import java.util.List;

public class ThirdPartyAccountAdapter extends BaseAdapter {
    
    private final Activity mActivity;
    private final FCResources mResource;
    /**
     * Held as given, so changes the owner makes to this list are what getCount and getItem see.
     */
    private final List<AccountResult.Item> itemList;
    
    public ThirdPartyAccountAdapter(Activity activity,
            List<AccountResult.Item> itemList) {
        this.mActivity = activity;
        this.mResource = FCResources.getInstance(mActivity);
        this.itemList = itemList;
    }
    
    private int getArrowVisibility(AccountResult.Item item) {
        // INVISIBLE keeps the arrow's space in the layout, so rows line up whether or not the item
        // is bound.
        return item.getStatus() == 0 ?
                View.VISIBLE : View.INVISIBLE;
    }
    
    private int getIconResId(AccountResult.Item item) {
        // Uses the login icon id when LoginUtils finds one; a result of 0 falls back to a drawable
        // looked up by the name from AccountUtils.
        int iconRes = LoginUtils.getLoginIconId(mResource,
                item.getItemCode());
        return iconRes != 0 ? iconRes :
                mResource.getDrawableId(
                        AccountUtils.getItemIconName(item.getItemCode()));
    }
    
    private String getItemName(AccountResult.Item item) {
        return AccountUtils.getItemNameString(mActivity, item);
    }
    
    private String getStatusText(AccountResult.Item item) {
        return item.getStatus() == 0 ?
                mResource.getString(
                        "settings_account_info_item_bind_text") :
                mResource.getString(
                        "settings_account_info_item_bound_text");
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
        // The position serves as the id, since the rows have no other stable key.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is built only when no recycled view is offered; its holder is stored in the
        // tag so later reuse skips the view lookups.
        if (convertView == null) {
            convertView = mResource.getLayout(
                    "bellefen_store_settings_bind_account_item");
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        AccountResult.Item item = getItem(position);
        viewHolder.mItemIconIv.setImageResource(getIconResId(item));
        viewHolder.mItemNameTv.setText(getItemName(item));
        viewHolder.mItemStatusTv.setText(getStatusText(item));
        viewHolder.mItemArrowIv.setVisibility(getArrowVisibility(item));
        
        // Skin text styles and the icon skin are applied only when a skin is available; otherwise
        // the layout's own styling stays.
        if (Skin.available(mActivity)) {
            Skin.setContentTextStyle(mActivity,
                    viewHolder.mItemNameTv, Skin.Style.CONTENT_C1.name);
            Skin.setContentTextStyle(mActivity, viewHolder.mItemStatusTv,
                    Skin.Style.CONTENT_C1.name);
            LoginUtils.applyLoginIconSkin(mActivity, viewHolder.mItemIconIv,
                    item.getItemCode());
        }
        
        return convertView;
    }
    
    /**
     * Finds the four child views of a row once per built row; it is an inner class because it
     * reads the adapter's mResource.
     */
    public class ViewHolder {
        
        private final ImageView mItemIconIv;
        private final TextView mItemNameTv;
        private final TextView mItemStatusTv;
        private final ImageView mItemArrowIv;
        
        public ViewHolder(View view) {
            mItemIconIv = view.findViewById(
                    mResource.getId("id_settings_bind_item_icon"));
            mItemNameTv = view.findViewById(
                    mResource.getId("id_settings_bind_item_name"));
            mItemStatusTv = view.findViewById(
                    mResource.getId("id_settings_bind_item_bind_status"));
            mItemArrowIv = view.findViewById(
                    mResource.getId("id_settings_bind_item_arrow"));
        }
    }
}
