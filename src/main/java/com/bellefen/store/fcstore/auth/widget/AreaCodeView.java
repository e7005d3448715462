/*
 * Shows the current phone area code in an inflated layout and, on click, toggles a
 * MobileAreaCodeWindow dropdown, with the arrow icon switching between up and down to match. A
 * selection updates the text, resets the arrow and is forwarded to the optional listener.
 * getAreaCode parses the shown text back into an int. Clicking is enabled only when more than one
 * area code is available.
 */
package com.bellefen.store.fcstore.auth.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.store.fcstore.auth.login.account.utils.AreaCodeUtils;
import com.bellefen.store.fcstore.auth.login.mobile.ui.MobileAreaCodeWindow;

import java.util.List;

public class AreaCodeView extends FrameLayout implements View.OnClickListener {

    private View mAreaCodeContainer;
    private ImageView mAreaCodeIcon;
    private TextView mAreaCodeText;
    private List<String> mAreaCodeData;
    private FCResources mResource;
    private MobileAreaCodeWindow areaCodeWindow;
    private MobileAreaCodeWindow.OnSelectListener mListener;

    /**
     * initView must run before applySkin, because applySkin styles the text view that initView
     * looks up.
     */
    public AreaCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        applySkin();
    }

    public AreaCodeView(Context context) {
        super(context);
        initView();
        applySkin();
    }

    private void applySkin() {
        if (Skin.available(getContext())) {
            Skin.setContentTextStyle(getContext(), mAreaCodeText, Skin.Style.CONTENT_C1.name);
        }
    }

    private void initView() {
        mResource = FCResources.getInstance(getContext());
        View view = mResource.getLayout("bellefen_store_widget_area_code");
        this.addView(view);

        // IDs are resolved by name through FCResources, so the inflated layout must contain views
        // with these names.
        mAreaCodeIcon = (ImageView) findViewById(mResource.getId("bellefen_store_widget_area_code_icon"));
        mAreaCodeText = (TextView) findViewById(mResource.getId("bellefen_store_widget_area_code_text"));
        mAreaCodeContainer = findViewById(mResource.getId("bellefen_store_widget_area_code_container"));

        mAreaCodeData = AreaCodeUtils.getAreaCodeList();
        // The first entry of the list is shown as the default code.
        mAreaCodeText.setText(mAreaCodeData.get(0));
        // With a single code no click listener is set, so the dropdown never opens.
        if (mAreaCodeData != null && mAreaCodeData.size() > 1) {
            setOnClickListener(this);
        }
    }

    /**
     * Clicking while the window is showing dismisses it and drops the reference. Otherwise a new
     * window is built on each open, including after a selection has closed the previous one.
     */
    private void onAreaCodeClicked() {
        if (areaCodeWindow != null && areaCodeWindow.isShowing()) {
            areaCodeWindow.dismiss();
            areaCodeWindow = null;
            mAreaCodeIcon.setImageResource(mResource.getDrawableId("bellefen_store_icon_down"));
        } else {
            areaCodeWindow = new MobileAreaCodeWindow(getContext(), mAreaCodeData, new MobileAreaCodeWindow.OnSelectListener() {
                @Override
                public void onSelect(String areaCode) {
                    mAreaCodeText.setText(areaCode);
                    mAreaCodeIcon.setImageResource(mResource.getDrawableId("bellefen_store_icon_down"));
                    if (mListener != null) {
                        mListener.onSelect(areaCode);
                    }
                }
            });
            mAreaCodeIcon.setImageResource(mResource.getDrawableId("bellefen_store_icon_up"));
            areaCodeWindow.show(mAreaCodeContainer);
        }
    }

    /**
     * The trimmed text is passed through AreaCodeUtils.getUnsignedCode and then Integer.parseInt,
     * which throws NumberFormatException if the result is not a plain integer. Empty text gives 0.
     */
    public int getAreaCode() {
        if (!TextUtils.isEmpty(mAreaCodeText.getText())) {
            String tempStr = mAreaCodeText.getText().toString().trim();
            tempStr = AreaCodeUtils.getUnsignedCode(tempStr);
            return Integer.parseInt(tempStr);
        }
        return 0;
    }

    /**
     * Sets the text without notifying the select listener.
     */
    public void setSelectedText(String selectedText) {
        mAreaCodeText.setText(selectedText);
    }

    /**
     * For example, 86 shows "+86". Like setSelectedText, this does not notify the listener.
     */
    public void setSelectedAreaCode(int selectedCode) {
        mAreaCodeText.setText("+");
        mAreaCodeText.append(String.valueOf(selectedCode));
    }

    @Override
    public void onClick(View view) {
        onAreaCodeClicked();
    }

    public void setOnSelectListener(MobileAreaCodeWindow.OnSelectListener listener) {
        this.mListener = listener;
    }

}
