/*
 * A modal warning dialog with a scrollable message, a continue button and a back button. The
 * one-argument constructor looks up a transparent dialog theme by name and delegates to the
 * two-argument one. That constructor makes the dialog non-cancelable, inflates the layout and then
 * applies skin styles, since applySkin reads the views that initView stores in fields. Continue
 * runs the optional BtnOkListener and then dismisses, while back only dismisses.
 */
package com.bellefen.store.fcstore.auth.oneclick;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

public class AccountSecurityAlertDialog extends Dialog {
    private final FCResources mResource;

    public interface BtnOkListener {
        void onClick(View v);
    }

    private View dialogView;
    private TextView title;
    private TextView content;
    private TextView btnOk;
    private TextView btnBack;
    private BtnOkListener btnOkListener;

    public AccountSecurityAlertDialog(Context context) {
        this(context, FCResources.getInstance(context).getStyleId("FCBaseTransparentDialog"));
    }

    public AccountSecurityAlertDialog(Context context, int theme) {
        super(context, theme);

        mResource = FCResources.getInstance(context);

        this.setCanceledOnTouchOutside(false);
        // The back key and outside taps cannot close it, so the user has to pick one of the two
        // buttons.
        this.setCancelable(false);

        initView();
        // Must come after initView: the styleables are built from the view fields it assigns, and
        // those are null before it runs.
        applySkin(context);
    }

    private void applySkin(Context context) {
        Skin.apply(context, new Skin.Styleable[]{
                new Skin.Styleable(dialogView, Skin.Style.DIALOG_C),
                new Skin.Styleable(title, Skin.Style.TITLE_A),
                new Skin.Styleable(content, Skin.Style.CONTENT_C1),
                new Skin.Styleable(btnBack, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(btnOk, Skin.Style.BUTTON_SECONDARY)
        });
    }

    private void initView() {
        setContentView(mResource.getLayoutId("bellefen_store_account_security_alert_dialog"));

        dialogView = findViewById(mResource.getId("dialog"));
        title = (TextView) findViewById(mResource.getId("title"));
        content = (TextView) findViewById(mResource.getId("content"));
        // Lets long message text scroll inside the TextView instead of being cut off.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        btnOk = (TextView) findViewById(mResource.getId("continue_button"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setBtnOkListener can be called after
                // construction, even after show; with no listener set, continue acts like back.
                if (btnOkListener != null) {
                    btnOkListener.onClick(v);
                }
                AccountSecurityAlertDialog.this.dismiss();
            }
        });

        btnBack = (TextView) findViewById(mResource.getId("back_button"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSecurityAlertDialog.this.dismiss();
            }
        });
    }

    public void setBtnOkListener(BtnOkListener btnOkListener) {
        this.btnOkListener = btnOkListener;
    }
}
