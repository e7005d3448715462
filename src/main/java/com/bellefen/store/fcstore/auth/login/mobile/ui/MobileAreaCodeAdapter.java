/*
 * Backs the area code list with one centred TextView per string in mData. A recycled row's
 * TextView is used again and only its text is set anew.
 */
package com.bellefen.store.fcstore.auth.login.mobile.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;

import java.util.List;

/**
 * Rows of MobileAreaCodeWindow: one area code each.
 */
public class MobileAreaCodeAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mData;

    public MobileAreaCodeAdapter(Context context, List<String> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView, which are only asked for
        // positions below the count, are never reached with it.
        return mData == null ? 0 : mData.size();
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
        // The cast relies on recycled rows coming from this method, which only makes TextViews.
        // Gravity and padding are set once when the view is created and kept when it is reused.
        TextView text = (TextView) convertView;
        if (text == null) {
            text = new TextView(mContext);
            text.setGravity(Gravity.CENTER);
            int padding = DeviceUtil.dip2px(mContext, 6);
            text.setPadding(0, padding, 0, padding);
        }
        text.setText(mData.get(position));
        return text;
    }
}
