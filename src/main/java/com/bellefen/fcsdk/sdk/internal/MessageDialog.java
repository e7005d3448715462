/*
 * Shows a non-cancelable dialog that takes an activation code, either typed or pasted from the
 * clipboard. The caller fills its public text views and sets the listener, then shows it. Each
 * show picks the window type from whether a rating view is currently showing. Back and activation
 * clicks go to listener objects that receive the dialog itself.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

/**
 * Asks for an activation code and reports the result only through its listener. The two buttons
 * are the only way to close it, so each close reaches either proceed or cancel of the activation.
 */
public class MessageDialog extends Dialog {

    private RelativeLayout mContentLayout;
    public TextView titleView;
    public TextView messageView;
    public TextView hintView;
    public EditText inputView;
    private Button mPasteBtn;
    private Button mBackBtn;
    private Button mActivationBtn;

    /**
     * No method in this class calls it; the click listeners built with this dialog and outside
     * code can reach it because it is public.
     */
    public MessageDialogListener listener;

    public MessageDialog(Context context) {
        // A transparent dialog theme is used, so the look comes from the content layout and
        // applySkin.
        super(context, FCResources.getInstance(context).getStyleId("FCSDKTransparentDialog"));

        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        FCResources mResources = FCResources.getInstance(getContext());
        setContentView(mResources.getLayoutId("fcsdk_activation_code_dialog"));

        mContentLayout = findViewById(mResources.getId("fcsdk_activation_layout_content"));
        titleView = findViewById(mResources.getId("fcsdk_activation_title_tv"));
        messageView = findViewById(mResources.getId("fcsdk_activation_tv_content"));
        inputView = findViewById(mResources.getId("fcsdk_activation_et_code"));
        hintView = findViewById(mResources.getId("fcsdk_activation_tv_hint"));
        mPasteBtn = findViewById(mResources.getId("fcsdk_activation_btn_paste"));
        mBackBtn = findViewById(mResources.getId("fcsdk_activation_btn_back"));
        mActivationBtn = findViewById(mResources.getId("fcsdk_activation_btn_activation"));

        // Long messages scroll inside their own view, so the dialog height doesn't grow with the
        // text.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show() {
        // The window type has to be set before super.show adds the window; setting it after
        // showing would not affect the window already added.
        setWindowType();
        super.show();
    }

    private void setWindowType() {
        Window window = getWindow();
        if (null != window) {
            // While a rating view is showing the dialog takes LAST_SUB_WINDOW, otherwise the
            // normal application type; without a window nothing is changed.
            if (CommonCapabilities.getInstance().isRatingShowing()) {
                window.setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            }
        }
    }

    private void initListener() {
        // The dialog is closed before the activation hears the result, so it can show it again.
        mBackBtn.setOnClickListener(new CancelActivationListener(this));
        // Empty input keeps the dialog open and shows a hint toast instead.
        mActivationBtn.setOnClickListener(new ActivationCodeClickListener(this));

        mPasteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first clip item is used, and only its text.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = clipboard.getPrimaryClip();

                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    CharSequence content = item.getText();
                    // non-text clips (e.g. URIs or intents) have no text
                    if (content != null) {
                        // Trimmed, so stray spaces or newlines copied around a code don't end up
                        // in the input.
                        inputView.setText(content.toString().trim());
                    }
                }
            }
        });
    }

    private void applySkin() {
        // Unlike the agreement dialog, the skin is applied without checking whether one is
        // available.
        Skin.apply(getContext(), new Skin.Styleable[] {
                new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleView, Skin.Style.TITLE_A),
                new Skin.Styleable(messageView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(inputView, Skin.Style.INPUT),
                new Skin.Styleable(mPasteBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(mActivationBtn, Skin.Style.BUTTON_SHORT)
        });
    }

}
