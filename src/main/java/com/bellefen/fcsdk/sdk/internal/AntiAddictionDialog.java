package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.LCXSDK;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

import org.json.JSONObject;

/**
 * Tips dialog for anti-addiction limits. Its text and cancel behaviour are set per message through
 * updateMessage, so one instance can be reused.
 */
public class AntiAddictionTipsDialog extends Dialog {

    private final Context mContext;
    private TextView mTitleTv, mContentTv;
    private Button mButton;
    private ImageView mCloseBtn;
    private RelativeLayout mContentView;
    private boolean mCancelable;

    public AntiAddictionTipsDialog(Context context) {
        super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
        mContext = context;

        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        FCResources mResources = FCResources.getInstance(getContext());
        setContentView(mResources.getLayoutId("fcsdk_anti_addiction_dialog"));
        mContentView = (RelativeLayout) findViewById(mResources.getId("fcsdk_anti_addiction_layout_content"));
        mTitleTv = (TextView) findViewById(mResources.getId("fcsdk_anti_addiction_tv_title"));
        mContentTv = (TextView) findViewById(mResources.getId("fcsdk_anti_addiction_tv_content"));
        mButton = (Button) findViewById(mResources.getId("fcsdk_anti_addiction_btn"));
        mCloseBtn = (ImageView) findViewById(mResources.getId("fcsdk_anti_addiction_btn_back"));

        setCanceledOnTouchOutside(false);
        // The dialog starts non-cancelable. updateMessage then sets back-key cancelability to
        // match each message.
        setCancelable(false);
    }

    private void initListener() {
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only a non-cancelable message signs the user out. Cancelable ones just close.
                // mContext must be an Activity, or this cast throws.
                if (!mCancelable) {
                    LCXSDK.signOut((Activity) mContext);
                }
            }
        });
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mButton, Skin.Style.BUTTON_LONG),
                new Skin.Styleable(mCloseBtn, Skin.Style.ICON_CLOSE)
        });
    }

    /**
     * Reads the keys title, content and btnText. optString gives an empty string for a missing
     * key. The close icon is visible only when cancelable.
     */
    public void updateMessage(JSONObject message, boolean cancelable) {
        mCancelable = cancelable;
        setCancelable(cancelable);
        setCloseViewVisible(mCancelable);
        mTitleTv.setText(message.optString("title"));
        mContentTv.setText(message.optString("content"));
        mButton.setText(message.optString("btnText"));
    }

    private void setCloseViewVisible(boolean cancelable) {
        int visibility = cancelable ? View.VISIBLE : View.GONE;
        mCloseBtn.setVisibility(visibility);
    }
}
