/*
 * Shows the current phone area code in a frame. When more than one code is available, it lets the
 * user pick another from a popup anchored to its container. Codes come from AreaCodeUtils at
 * construction, and the first one is shown. A click toggles the popup: an open window is
 * dismissed, otherwise a fresh window is built and shown. The arrow icon points up while the popup
 * is open and goes back down on dismissal or selection. Selections update the label and are
 * forwarded to the listener, and getAreaCode reads the label back as an integer.
 */
package com.obtarel.store.dstore.auth.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.store.dstore.auth.login.account.utils.AreaCodeUtils;
import com.obtarel.store.dstore.auth.login.mobile.ui.MobileAreaCodeWindow;

import java.util.List;

public class AreaCodeView extends FrameLayout implements View.OnClickListener {
    /**
     * Optional outer listener; it is told the chosen area only after the label and icon have been
     * updated.
     */
    private MobileAreaCodeWindow.OnSelectListener mListener;
    private LCXResources mResource;

    private TextView mAreaCodeText;
    private ImageView mAreaCodeIcon;
    private View mAreaCodeContainer;
    /**
     * Holds the last window opened here; it is set to null when a click dismisses it.
     */
    private MobileAreaCodeWindow areaCodeWindow;

    private List<String> mAreaCodeData;

    public AreaCodeView(Context context) {
        super(context);
        initView();
        applySkin();
    }

    public AreaCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        applySkin();
    }

    private void initView() {
        mResource = LCXResources.getInstance(getContext());
        addView(mResource.getLayout("dena_store_widget_area_code"));

        mAreaCodeIcon = (ImageView) findViewById(mResource.getId("dena_store_widget_area_code_icon"));
        mAreaCodeText = (TextView) findViewById(mResource.getId("dena_store_widget_area_code_text"));
        mAreaCodeContainer = findViewById(mResource.getId("dena_store_widget_area_code_container"));
        mAreaCodeData = AreaCodeUtils.getAreaCodeList(getContext());
        mAreaCodeText.setText(mAreaCodeData.get(0));

        // With a single code there is nothing to choose, so the frame gets no click listener and
        // the popup can never open.
        if (mAreaCodeData != null && mAreaCodeData.size() > 1) {
            setOnClickListener(this);
        }
    }

    private void applySkin() {
        if (Skin.available(getContext())) {
            Skin.setContentTextStyle(getContext(), mAreaCodeText, Skin.Style.CONTENT_C1.name);
        }
    }

    private void onAreaCodeClicked() {

        // A click on an open popup closes it instead of stacking a second window on top.
        if (areaCodeWindow != null && areaCodeWindow.isShowing()) {
            areaCodeWindow.dismiss();
            areaCodeWindow = null;
            mAreaCodeIcon.setImageResource(mResource.getDrawableId("dena_store_icon_down"));
            return;
        }

        // A new window is built on every open, always from the list loaded at construction.
        areaCodeWindow = new MobileAreaCodeWindow(getContext(), mAreaCodeData, new MobileAreaCodeWindow.OnSelectListener() {
            @Override
            public void onSelect(String area) {
                mAreaCodeText.setText(area);
                mAreaCodeIcon.setImageResource(mResource.getDrawableId("dena_store_icon_down"));
                if (mListener != null) {
                    mListener.onSelect(area);
                }
            }
        });

        // The up icon marks an open popup; the close path above and onSelect both set it back to
        // down.
        mAreaCodeIcon.setImageResource(mResource.getDrawableId("dena_store_icon_up"));
        areaCodeWindow.show(mAreaCodeContainer);
    }

    public void setSelectedAreaCode(int areaCode) {
        // The label is built as a plus sign followed by the number, so 86 shows as +86.
        mAreaCodeText.setText("+");
        mAreaCodeText.append(String.valueOf(areaCode));
    }

    public void setSelectedText(String area) {
        mAreaCodeText.setText(area);
    }

    public int getAreaCode() {
        if (!TextUtils.isEmpty(mAreaCodeText.getText())) {
            // The label is trimmed and converted before parsing; Integer.parseInt throws
            // NumberFormatException if the result is not a plain integer, while an empty label
            // returns 0.
            String code = AreaCodeUtils.codeToUnsign(mAreaCodeText.getText().toString().trim());
            return Integer.parseInt(code);
        }

        return 0;
    }

    @Override
    public void onClick(View v) {
        onAreaCodeClicked();
    }

    public void setOnSelectListener(MobileAreaCodeWindow.OnSelectListener listener) {
        mListener = listener;
    }
}
