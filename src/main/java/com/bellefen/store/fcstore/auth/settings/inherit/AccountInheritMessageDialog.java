/*
 * Shows a simple message dialog with a title, a body and a single button that only closes it. The
 * caller supplies all three strings; any that is null or empty keeps the text the layout already
 * holds. Views are bound in onCreate and then styled through the skin helper.
 */
package com.bellefen.store.fcstore.auth.settings.inherit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

public class AccountInheritMessageDialog extends Dialog implements View.OnClickListener {
    private ViewGroup rootLayout;
    private TextView titleView;
    private TextView contentView;
    private TextView buttonView;

    private String titleText;
    private String contentText;
    private String buttonText;

    /**
     * Resource lookup by name. Only the four-argument constructor sets it, and initView reads it,
     * so the dialog must be built through that constructor.
     */
    private FCResources R;

    public AccountInheritMessageDialog(Context context, String title, String message, String buttonText) {
        // The transparent style is looked up by name inside the delegated constructor call,
        // because that call has to come before the fields are assigned.
        this(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
        R = FCResources.getInstance(context);
        titleText = title;
        contentText = message;
        this.buttonText = buttonText;
    }

    public AccountInheritMessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        initView();
        // Skin runs after initView because it needs the view references that initView fills in.
        applySkin();
    }

    private void initView() {
        setContentView(R.getLayoutId("bellefen_store_settings_account_inherit_message_dialog"));
        rootLayout = (ViewGroup) findViewById(R.getId("content_layout"));
        titleView = (TextView) findViewById(R.getId("title"));
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        contentView = (TextView) findViewById(R.getId("content"));
        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }
        buttonView = (TextView) findViewById(R.getId("button"));
        if (!TextUtils.isEmpty(buttonText)) {
            buttonView.setText(buttonText);
        }
        buttonView.setOnClickListener(this);
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(rootLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleView, Skin.Style.TITLE_A),
                new Skin.Styleable(contentView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(buttonView, Skin.Style.BUTTON_SHORT)});
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The button is the only view given this listener, so any other id is ignored.
        if (id == buttonView.getId()) {
            dismiss();
        }
    }
}
