/*
 * Shows a dialog that the user cannot cancel, with a title, a message, a close icon and a row of
 * action buttons. Each click passes the clicked view's string tag and the dialog to the
 * ResultCallback. The title and content constructor supplies one back button tagged "close". The
 * RiskRecheckEntity constructor takes the title, content and button list from the entity. onCreate
 * builds the views and adds the buttons before applying the skin, because the skin step restyles
 * whatever buttons are already in the button row.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.permission.PermissionUtils;
import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.internal.repository.entities.risk.RiskButtonEntity;
import com.bellefen.fcsdk.sdk.internal.repository.entities.risk.RiskRecheckEntity;

import java.util.ArrayList;
import java.util.List;

public class DialogHandle extends Dialog implements View.OnClickListener {

    private String mTitle;
    private String mContent;
    /**
     * Action buttons in display order. Left null when an entity gives no buttons, in which case
     * the row stays empty and only the close icon reports clicks.
     */
    private List<RiskButtonEntity> mButtonEntities;
    private ResultCallback mCallback;
    private final FCResources mResources;

    private ViewGroup mContentView;
    private LinearLayout mButtonLayout;
    private TextView mTitleText;
    private TextView mContentText;
    private ImageView mBtnClose;

    public DialogHandle(final Context context, String title, String content, ResultCallback callback) {
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
        mResources = FCResources.getInstance(context);
        mTitle = title;
        mContent = content;
        mCallback = callback;
        // This runs after mResources is assigned because it reads the back-button label from it.
        initDefaultButton();
    }

    public DialogHandle(final Context context, RiskRecheckEntity entity, ResultCallback callback) {
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
        mResources = FCResources.getInstance(context);
        mTitle = entity.getTitle();
        mContent = entity.getContent();
        mCallback = callback;
        mButtonEntities = entity.getButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches do nothing, so the dialog closes only through code that
        // reacts to the callback; onClick never dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // initView must run first, because applySkin reads the views and buttons it creates.
        initView();
        applySkin();
    }

    private void initView() {
        setContentView(mResources.getLayoutId("fcsdk_risk_message_dialog"));
        // The window type is set here, in onCreate during show, before the window is added.
        setWindowType();

        mContentView = (ViewGroup) findViewById(mResources.getId("fcsdk_risk_message_layout"));
        mButtonLayout = (LinearLayout) findViewById(mResources.getId("fcsdk_risk_message_buttons"));

        mTitleText = (TextView) findViewById(mResources.getId("fcsdk_risk_message_title"));
        // An empty or null title keeps the text defined in the layout; the content below behaves
        // the same way.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleText.setText(mTitle);
        }

        mContentText = (TextView) findViewById(mResources.getId("fcsdk_risk_message_content"));
        if (!TextUtils.isEmpty(mContent)) {
            mContentText.setText(mContent);
        }

        mBtnClose = (ImageView) findViewById(mResources.getId("fcsdk_risk_message_btn_close"));
        // The tag gives the close icon the same "close" action string as the default back button,
        // so callers handle both the same way.
        mBtnClose.setTag("close");
        mBtnClose.setOnClickListener(this);

        addActionButtons();
    }

    private void setWindowType() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        boolean hasWindowPermission = PermissionUtils.checkPermission(getContext(), Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (hasWindowPermission) {
            // With overlay permission the dialog can show above other apps, using
            // TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT before that. Without it
            // the window falls back to a sub-window type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        } else {
            window.setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
        }
    }

    private void addActionButtons() {
        if (mButtonEntities != null) {
            // One button gets the long style, and two or more get the short style. For example, 1
            // button is long and 3 are short.
            boolean isLongButton = mButtonEntities.size() < 2;
            for (RiskButtonEntity entity : mButtonEntities) {
                // Every button is followed by a spacer except the last. Three buttons give button,
                // space, button, space, button.
                mButtonLayout.addView(getActionButton(entity, isLongButton));
                Space space = getSpace(entity);
                if (space != null) {
                    mButtonLayout.addView(space);
                }
            }
        }
    }

    private void initDefaultButton() {
        mButtonEntities = new ArrayList<>();
        String text = mResources.getString("fcsdk_common_text_back");
        RiskButtonEntity entity = new RiskButtonEntity(text, "close");
        mButtonEntities.add(entity);
    }

    private Button getActionButton(RiskButtonEntity entity, boolean isLongButton) {
        int styleId = mResources.getStyleId(isLongButton ?
                "FivecrossStyleButtonLong" :
                "FivecrossStyleButtonShort");
        Button button = new Button(getContext(), null, 0, styleId);
        // Weight 1 lets the buttons share the row's width.
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        button.setText(entity.getText());
        // The action string becomes the tag that onClick passes to the callback.
        button.setTag(entity.getAction());
        button.setOnClickListener(this);
        return button;
    }

    private Space getSpace(RiskButtonEntity entity) {
        // The position comes from a lookup in the list, not from the loop, so this method works
        // for any entity in mButtonEntities.
        int index = mButtonEntities.indexOf(entity);
        // Spacer between buttons, none after the last one
        if (mButtonEntities.size() > 1 && index < mButtonEntities.size() - 1) {
            Space space = new Space(getContext());
            space.setLayoutParams(new LinearLayout.LayoutParams(
                    DeviceUtil.dip2px(getContext(), 20), ViewGroup.LayoutParams.MATCH_PARENT));
            return space;
        }
        return null;
    }

    private void applySkin() {
        Skin.apply(getContext(),
                new Skin.Styleable[]{new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleText, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentText, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mBtnClose, Skin.Style.ICON_CLOSE)});
        // Buttons are restyled only when a skin is available, and all of them get BUTTON_SHORT,
        // even a single long button. The instanceof check skips the spacers.
        if (Skin.available(getContext())) {
            for (int i = 0; i < mButtonLayout.getChildCount(); i++) {
                if (mButtonLayout.getChildAt(i) instanceof Button) {
                    Button button = (Button) mButtonLayout.getChildAt(i);
                    Skin.apply(getContext(), new Skin.Styleable(button, Skin.Style.BUTTON_SHORT));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without a String tag, or a missing callback, make the click do nothing.
        if (tag instanceof String) {
            if (mCallback != null) {
                mCallback.onResult(this, (String) tag);
            }
        }
    }
}
