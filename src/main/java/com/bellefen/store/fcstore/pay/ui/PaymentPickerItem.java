/*
 * One row of the payment picker list. It inflates the item layout into itself, exposes its icon
 * and label views for the adapter to fill, and implements Checkable so the ListView can mark it
 * selected. The checked state lives in mChecked and is copied onto the inner checkbox.
 */
package com.bellefen.store.fcstore.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

public class PaymentPickerItem extends RelativeLayout implements Checkable {

    private ImageView mIcon;
    private TextView mText;
    private CheckBox mCheckbox;
    private boolean mChecked;

    public PaymentPickerItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        FCResources resources = FCResources.getInstance(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root makes the layout's views its children, so the
        // findViewById calls below can reach them.
        inflater.inflate(resources.getLayoutId("bellefen_store_payment_picker_item"), this);

        mIcon = (ImageView) findViewById(resources.getId("item_icon"));
        mText = (TextView) findViewById(resources.getId("item_text"));
        mCheckbox = (CheckBox) findViewById(resources.getId("checkbox"));

        Skin.apply(context, new Skin.Styleable[]{new Skin.Styleable(mText, Skin.Style.INPUT)});
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public TextView getText() {
        return mText;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change of state touches the checkbox; the null guard covers a layout that
        // has no "checkbox" view.
        if (checked != mChecked) {
            mChecked = checked;

            if (mCheckbox != null) {
                mCheckbox.setChecked(checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        // Reports the stored flag rather than the checkbox, so the two stay in step only through
        // setChecked.
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
