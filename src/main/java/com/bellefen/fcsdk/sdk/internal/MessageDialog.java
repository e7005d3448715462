package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

/**
 * Asks for an activation code and reports the result only through OnActivationCodeCallback. The
 * two buttons are the only way to close it, so each close reaches either onComplete or onCancel.
 */
public class ActivationCodeDialog extends Dialog {

    private RelativeLayout mContentLayout;
    private TextView mTitleTextView;
    private TextView mContentTextView;
    private EditText mCodeEditText;
    private Button mPasteBtn;
    private Button mBackBtn;
    private Button mActivationBtn;

    private OnActivationCodeCallback callback;

    public ActivationCodeDialog(Context context) {
        super(context, FCResources.getInstance(context).getStyleId("FCSDKTransparentDialog"));

        // initView must run first, because initListener and applySkin use the views it looks up.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        FCResources mResources = FCResources.getInstance(getContext());
        setContentView(mResources.getLayoutId("fcsdk_activation_code_dialog"));

        mContentLayout = findViewById(mResources.getId("fcsdk_activation_layout_content"));
        mTitleTextView = findViewById(mResources.getId("fcsdk_activation_title_tv"));
        mContentTextView = findViewById(mResources.getId("fcsdk_activation_tv_content"));
        mCodeEditText = findViewById(mResources.getId("fcsdk_activation_et_code"));
        mPasteBtn = findViewById(mResources.getId("fcsdk_activation_btn_paste"));
        mBackBtn = findViewById(mResources.getId("fcsdk_activation_btn_back"));
        mActivationBtn = findViewById(mResources.getId("fcsdk_activation_btn_activation"));

        mContentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // With both flags off, neither the back key nor an outside tap closes the dialog. This
        // keeps the callback from being skipped.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show() {
        // The window type is chosen on every show, not once. The same instance is shown again
        // later, and the rating state may have changed by then.
        setWindowType();
        super.show();
    }

    private void setWindowType() {
        Window window = getWindow();
        if (null != window) {
            if (CommonCapabilities.getInstance().isRatingShowing()) {
                // Uses a sub-window type while the rating view is showing, and an ordinary
                // application window otherwise.
                window.setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            }
        }
    }

    private void initListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so the callback can show it
                // again.
                cancel();
                if (null != callback) {
                    callback.onCancel();
                }
            }
        });

        mActivationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as non-empty and is passed on unchanged. Empty
                // input keeps the dialog open and shows a hint toast instead.
                if (!TextUtils.isEmpty(mCodeEditText.getText())) {
                    cancel();
                    if (null != callback) {
                        callback.onComplete(TextUtils.isEmpty(mCodeEditText.getText()) ? null : mCodeEditText.getText().toString());
                    }
                }else {
                    Toast.makeText(getContext(), FCResources.getInstance(getContext()).getString("fcsdk_activation_code_tip"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPasteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = clipboard.getPrimaryClip();

                // With no clip or an empty clip, the field is left as it was. Only the first item
                // is read, and its text is trimmed before being pasted.
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    CharSequence content = item.getText();
                    // non-text clips (e.g. URIs or intents) have no text
                    if (content != null) {
                        mCodeEditText.setText(content.toString().trim());
                    }
                }
            }
        });
    }

    /**
     * Clears the code field so a reused dialog does not show the previously typed code.
     */
    public void update(String title, String content) {
        mTitleTextView.setText(title);
        mContentTextView.setText(content);
        mCodeEditText.setText("");
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[] {
                new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTextView, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTextView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mCodeEditText, Skin.Style.INPUT),
                new Skin.Styleable(mPasteBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(mActivationBtn, Skin.Style.BUTTON_SHORT)
        });
    }

    /**
     * Only one callback is kept; each call replaces the previous one.
     */
    public void setOnActivationCodeCallback(OnActivationCodeCallback callback) {
        this.callback = callback;
    }

    public interface OnActivationCodeCallback {
        void onComplete(String activationCode);
        void onCancel();
    }

}
