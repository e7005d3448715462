/*
 * Supplies a list or grid view with one row per pay channel, each showing the channel's icon and
 * its pay type as text. getView reuses a recycled PaymentPickerItem when the framework offers one;
 * otherwise it builds a new one. It then fills the item from the provider at that position. The
 * adapter keeps the caller's list itself rather than a copy, so it shows whatever that list holds
 * when the view next asks.
 */
package com.bellefen.store.fcstore.pay.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.store.fcstore.pay.ConcretePaymentProvider;

import java.util.List;

/**
 * One PaymentPickerItem per loaded pay channel: its icon and its pay type.
 */
public class PaymentPickerAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ConcretePaymentProvider> mList;

    public PaymentPickerAdapter(Context context, List<ConcretePaymentProvider> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same channel only while the list
        // order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is ignored and a new item is built, so the icon and
        // text set below always exist.
        PaymentPickerItem item = convertView instanceof PaymentPickerItem
                ? (PaymentPickerItem) convertView : new PaymentPickerItem(mContext);
        ConcretePaymentProvider provider = mList.get(position);
        // FCResources turns the provider's icon reference into a drawable id before the image is
        // set.
        item.getIcon().setImageResource(FCResources.getInstance(mContext).getDrawableId(provider.getPaymentIconResId()));
        item.getText().setText(provider.getPayType());
        return item;
    }
}
