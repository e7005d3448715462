/*
 * Supplies a row view for each entry of a list it shares with its caller, casting each entry to
 * RealNameResult, so the list must hold only that type. Rows come from the fcsdk_selector_item
 * layout via FCResources and are reused through a holder stored as the view's tag.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellefen.fcsdk.sdk.common.FCResources;

import java.util.ArrayList;

/**
 * Rows of the selector popup, one per RealNameResult, a mark showing the passed ones. With a
 * selectionCallback a tap picks that item; without one a tap toggles the item's mark.
 */
public final class SelectorAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList items;
    /**
     * Read at tap time, so it can be set or cleared after rows are shown.
     */
    public ResultListener selectionCallback;

    public SelectorAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            FCResources resources = FCResources.getInstance(context);
            holder = new ItemViewHolder();
            holder.rootView = resources.getLayout("fcsdk_selector_item");
            holder.textView = holder.rootView.findViewById(resources.getId("fcsdk_selector_item_text"));
            holder.imageView = holder.rootView.findViewById(resources.getId("fcsdk_selector_item_image"));
            holder.rootView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        RealNameResult item = (RealNameResult) items.get(position);
        holder.textView.setText(item.message);
        holder.imageView.setVisibility(item.passed ? View.VISIBLE : View.INVISIBLE);
        // Rebound on every call, because a reused row would otherwise keep the listener, and the
        // item, of the row it showed before.
        holder.rootView.setOnClickListener(v -> {
            if (selectionCallback != null) {
                selectionCallback.onResult(item);
            } else {
                item.passed = !item.passed;
                // Redraws all rows, so getView reapplies the mark from the flipped flag.
                notifyDataSetChanged();
            }
        });
        return holder.rootView;
    }
}
