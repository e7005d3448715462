/*
 * Shows a list of RealNameResult items in a popup as wide as a given root view and reports them to
 * listener in one of two modes. With confirmOnDismiss false, dismissing the popup reports every
 * item unless selectionMade is set. With confirmOnDismiss true, tapping an item clears passed on
 * items with other codes, reports only the tapped item, and dismisses the popup.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;

import java.util.ArrayList;

public final class SelectorPopupWindow extends PopupWindow {
    public final SelectorAdapter adapter;
    public SelectionListener listener;
    public final ArrayList items;
    public final boolean confirmOnDismiss;
    /**
     * Nothing in this class sets selectionMade, so only outside code can suppress the report on
     * dismiss.
     */
    public boolean selectionMade;

    public SelectorPopupWindow(Context context, View rootView, ArrayList items, boolean confirmOnDismiss) {
        super(context);
        this.items = items;
        this.confirmOnDismiss = confirmOnDismiss;

        FCResources resources = FCResources.getInstance(context);

        setAnimationStyle(resources.getStyleId("Selector"));
        setContentView(resources.getLayout("fcsdk_selector_window"));
        ListView listView = getContentView().findViewById(resources.getId("fcsdk_selector_list_view"));
        adapter = new SelectorAdapter(context, items);
        listView.setAdapter(adapter);

        setOutsideTouchable(true);
        setWidth(rootView.getWidth());
        // At most three rows are visible at once
        if (items.size() > 3) {
            // Each row is 45dp high; for example, five items get a height of 3 × 45dp and the list
            // scrolls, while two items get 90dp.
            setHeight(DeviceUtil.dip2px(context, 45.0F) * 3);
        } else {
            int itemHeight = DeviceUtil.dip2px(context, 45.0F);
            setHeight(items.size() * itemHeight);
        }

        setupDismissBehavior();
    }

    public final void setupDismissBehavior() {
        if (!confirmOnDismiss) {
            setOnDismissListener(() -> {
                if (listener != null && !selectionMade) {
                    listener.onSelected((RealNameResult[]) items.toArray(new RealNameResult[0]));
                }
            });
        } else {
            // In this mode no dismiss listener is set, so closing the popup without tapping an
            // item reports nothing.
            adapter.selectionCallback = this::onItemSelected;
        }
    }

    public final void onItemSelected(RealNameResult selected) {
        for (Object item : items) {
            RealNameResult r = (RealNameResult) item;
            // Items are compared by code, so any item sharing the selected item's code keeps its
            // passed flag.
            if (r.code != selected.code) {
                r.passed = false;
            }
        }

        if (listener != null) {
            listener.onSelected(selected);
        }
        dismiss();
    }
}
