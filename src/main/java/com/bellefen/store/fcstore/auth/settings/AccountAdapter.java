/*
 * Supplies the cells of an adapter view over a list of account items, each cell showing the item's
 * name and icon as looked up through AccountUtils. Layout, drawable and view ids are resolved by
 * string name through FCResources. getView reuses recycled cells through a ViewHolder kept in the
 * view's tag, and restyles icon and text only when the SDK skin reports it is available.
 */
package com.bellefen.store.fcstore.auth.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.store.fcstore.auth.model.AccountResult;
import com.bellefen.store.fcstore.auth.utils.AccountUtils;

import java.util.List;

public class AccountAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AccountResult.Item> itemLst;
    private final FCResources mResource;

    public AccountAdapter(Context context, List<AccountResult.Item> itemLst) {
        mContext = context;
        this.itemLst = itemLst;
        mResource = FCResources.getInstance(context);
    }

    @Override
    public int getCount() {
        return itemLst.size();
    }

    @Override
    public Object getItem(int position) {
        return itemLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell is built only when no recycled view is given; its ViewHolder goes into the
        // tag so reuse skips the id lookups, which means any recycled view must carry that tag.
        if (convertView == null) {
            convertView = mResource.getLayout("bellefen_store_account_item");
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //set data
        AccountResult.Item item = itemLst.get(position);
        viewHolder.mName.setText(getItemName(item));
        viewHolder.mIcon.setImageDrawable(getDrawable(item));
        // sdk skin
        if (Skin.available(mContext)) {
            Skin.setIconStyle(mContext, viewHolder.mIcon, item.getItemCode());
            Skin.setContentTextStyle(mContext, viewHolder.mName, Skin.Style.CONTENT_C1.name);
        }
        return convertView;
    }

    private String getItemName(AccountResult.Item item) {
        return AccountUtils.getItemNameString(mContext, item);
    }

    private Drawable getDrawable(AccountResult.Item item) {
        // Two-step lookup: AccountUtils turns the item code into a drawable name, then FCResources
        // resolves that name.
        return mResource.getDrawable(AccountUtils.getItemIconName(item.getItemCode()));
    }

    /**
     * Non-static so it can use the adapter's mResource to resolve the two child view ids.
     */
    private class ViewHolder {
        private final ImageView mIcon;
        private final TextView mName;

        public ViewHolder(View itemView) {
            mIcon = (ImageView) itemView.findViewById(mResource.getId("bellefen_store_account_item_icon"));
            mName = (TextView) itemView.findViewById(mResource.getId("bellefen_store_account_item_name"));
        }
    }
}
