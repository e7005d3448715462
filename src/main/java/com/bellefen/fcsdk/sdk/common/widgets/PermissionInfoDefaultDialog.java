/*
 * Shows a permission-explanation dialog that the user cannot dismiss by tapping outside or
 * pressing back, built from resources looked up by name through FCResources. The constructor finds
 * the views first, then attaches the click handler to both buttons, then styles the views; the
 * later two steps use the views found by the first. Each text setter ignores null and returns the
 * dialog, so calls can be chained. The static factories and recreate build new dialogs this way.
 * Button clicks are passed to the listener field inherited from the base dialog as either an ok or
 * a cancel event.
 */
package com.bellefen.fcsdk.sdk.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

public class PermissionInfoDefaultDialog extends FCPermissionInfoBaseDialog implements View.OnClickListener {
    private TextView mTitleTv, mMsgTv;
    private Button mPermitBtn, mDeniedBtn;
    private View mContentView;

    /**
     * The order matters: initListener and applySkin use the views that initView finds. If an id is
     * missing, findViewById returns null and setOnClickListener then throws.
     */
    protected PermissionInfoDefaultDialog(Context context) {
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        FCResources mResources = FCResources.getInstance(getContext());
        setContentView(mResources.getLayoutId("fcsdk_permission_default_dialog"));
        mContentView = findViewById(mResources.getId("fcsdk_permission_default_content"));
        mMsgTv = findViewById(mResources.getId("fcsdk_permission_default_message"));
        // A message taller than the TextView can then be scrolled inside the view.
        mMsgTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTitleTv = findViewById(mResources.getId("fcsdk_permission_default_title"));
        mDeniedBtn = findViewById(mResources.getId("fcsdk_permission_default_btn_denied"));
        mPermitBtn = findViewById(mResources.getId("fcsdk_permission_default_btn_permit"));

        // Back presses and outside taps are both blocked, so the user has to respond through one
        // of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void applySkin() {
        // Each view is paired with a skin style: the permit button gets the short primary button
        // style and the denied button the secondary one.
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_C),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mMsgTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mPermitBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mDeniedBtn, Skin.Style.BUTTON_SECONDARY),
        });
    }

    private void initListener() {
        mDeniedBtn.setOnClickListener(this);
        mPermitBtn.setOnClickListener(this);
    }

    @Override
    public PermissionInfoDefaultDialog setTitleText(CharSequence msgText) {
        // A null argument is ignored rather than clearing the text, so a factory that passes null
        // keeps the text from the layout.
        if (mTitleTv != null && msgText != null) {
            mTitleTv.setText(msgText);
        }

        return this;
    }

    @Override
    public PermissionInfoDefaultDialog setContentText(CharSequence msgText) {
        FCLog.e("setContentText: " + msgText);
        if (mMsgTv != null && msgText != null) {
            mMsgTv.setText(msgText);
        }

        return this;
    }

    @Override
    public PermissionInfoDefaultDialog setCancelButtonText(CharSequence btnText) {
        if (mDeniedBtn != null && btnText != null) {
            mDeniedBtn.setText(btnText);
        }

        return this;
    }

    @Override
    public PermissionInfoDefaultDialog setOkButtonText(CharSequence btnText) {
        if (mPermitBtn != null && btnText != null) {
            mPermitBtn.setText(btnText);
        }

        return this;
    }

    @Override
    public CharSequence getTitleText() {
        // Returns null only when the view is absent, and otherwise the view's current text;
        // recreate copies these values.
        return mTitleTv == null ? null : mTitleTv.getText();
    }

    @Override
    public CharSequence getContentText() {
        return mMsgTv == null ? null : mMsgTv.getText();
    }

    @Override
    public CharSequence getCancelButtonText() {
        return mDeniedBtn == null ? null : mDeniedBtn.getText();
    }

    @Override
    public CharSequence getOkButtonText() {
        return mPermitBtn == null ? null : mPermitBtn.getText();
    }

    @Override
    public CharSequence getPermissionInstruction(String permission) {
        // Returns no instruction text for any permission.
        return null;
    }

    @Override
    public PermissionInfoDefaultDialog recreate(Activity activity) {
        // Builds a new dialog on the given activity with the same four texts; this method does not
        // set a click listener.
        return new PermissionInfoDefaultDialog(activity)
                .setTitleText(getTitleText())
                .setContentText(getContentText())
                .setOkButtonText(getOkButtonText())
                .setCancelButtonText(getCancelButtonText());
    }


    public static PermissionInfoDefaultDialog create(final Activity activity, final String title, final String msg, final String okBtnText, final String cancelBtnText) {
        return new PermissionInfoDefaultDialog(activity)
                .setTitleText(title)
                .setContentText(msg)
                .setOkButtonText(okBtnText)
                .setCancelButtonText(cancelBtnText);
    }

    /**
     * Sets only the title and the two button labels from default string resources; the message
     * keeps whatever the layout provides.
     */
    public static PermissionInfoDefaultDialog createDefault(final Activity activity) {
        return new PermissionInfoDefaultDialog(activity)
                .setTitleText(FCResources.getInstance(activity).getString("fcsdk_permission_title_default_text"))
                .setCancelButtonText(FCResources.getInstance(activity).getString("fcsdk_permission_button_default_cancel_text"))
                .setOkButtonText(FCResources.getInstance(activity).getString("fcsdk_permission_button_default_ok_text"));
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by id, so the two buttons need distinct ids. A click from any other
        // id does nothing, and if no listener is set both buttons do nothing.
        if (v.getId() == mPermitBtn.getId()) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onOkClicked(this);
            }
        } else if (v.getId() == mDeniedBtn.getId()) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onCancelClicked(this);
            }
        }
    }
}
