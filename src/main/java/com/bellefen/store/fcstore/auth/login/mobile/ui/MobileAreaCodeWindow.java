/*
 * Shows a small dropdown popup that lists area-code strings below an anchor view and reports the
 * tapped entry back to the caller. The constructor builds the list from a layout resource and
 * backs it with MobileAreaCodeAdapter over the caller's list. It also sizes and skins the window.
 * show places the popup, and a tap looks up the entry by position in that same list, calls the
 * OnSelectListener and closes the window.
 */
package com.bellefen.store.fcstore.auth.login.mobile.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

import java.util.List;

public class MobileAreaCodeWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    public interface OnSelectListener {
        void onSelect(String item);
    }

    private final Context mContext;
    private final FCResources R;
    private final List<String> mData;
    private final OnSelectListener mListener;

    public MobileAreaCodeWindow(Context context, List<String> data, OnSelectListener listener) {
        super(context);
        mContext = context;
        R = FCResources.getInstance(context);
        mData = data;
        mListener = listener;
        setView();
        // Not focusable and not outside-touchable, so outside touches do not close it; it closes
        // after a selection or when the caller calls dismiss.
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(null);
    }

    private void setView() {
        View contentView = R.getLayout("bellefen_store_auth_mobile_area_code_window");
        ListView listView = (ListView) contentView.findViewById(R.getId("list_view"));

        MobileAreaCodeAdapter popupViewAdapter = new MobileAreaCodeAdapter(mContext, mData);
        listView.setAdapter(popupViewAdapter);
        listView.setOnItemClickListener(this);

        setContentView(contentView);
        // Fixed size of 65 by 106 dp, converted to pixels for the screen density, so longer lists
        // scroll inside the ListView.
        setWidth(DeviceUtil.dip2px(mContext, 65));
        setHeight(DeviceUtil.dip2px(mContext, 106));
        Skin.apply(mContext, new Skin.Styleable[]{
                new Skin.Styleable(contentView.findViewById(R.getId("root_view")), Skin.Style.INPUT)});
    }

    public void show(View anchor) {
        // Drops down aligned with the anchor's left edge, 2 dp below it.
        showAsDropDown(anchor, 0, DeviceUtil.dip2px(mContext, 2));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // position indexes mData directly, and the window is dismissed whether or not a listener
        // was given.
        if (mListener != null) {
            mListener.onSelect(mData.get(position));
        }
        dismiss();
    }
}
