/*
 * Builds a modal dialog asking the user to agree or disagree to data collection, with layout,
 * texts and style looked up by name through FCResources. The agree and disagree buttons get
 * DataCollectingClickListener instances carrying true and false. The back key reports false to the
 * ConsentResultHandler directly, so pressing back counts as a refusal.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;

public final class DataCollectingConfirmDialog extends Dialog {

  public final RelativeLayout contentLayout;
  public final TextView contentText;
  public final Button agreeButton;
  public final Button disagreeButton;
  public final ConsentResultHandler listener;

  public DataCollectingConfirmDialog(Context context, ConsentResultHandler listener) {
    // The FCThemeDialog style id is resolved inside the super call, since the theme must be given
    // to the Dialog constructor.
    super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
    this.listener = listener;
    FCResources resources = FCResources.getInstance(getContext());
    setContentView(
        resources.getLayout("fcsdk_data_collecting_confirm_dialog"),
        FCStyle.DialogStyle.C.getLayoutParams(getContext()));

    contentLayout =
        (RelativeLayout)
            findViewById(resources.getId("fcsdk_data_collecting_confirm_layout_content"));
    contentText =
        (TextView) findViewById(resources.getId("fcsdk_data_collecting_confirm_content_text"));
    agreeButton = (Button) findViewById(resources.getId("fcsdk_data_collecting_confirm_btn_agree"));
    disagreeButton =
        (Button) findViewById(resources.getId("fcsdk_data_collecting_confirm_btn_disagree"));

    contentText.setText(resources.getString("fcsdk_data_collecting_confirm_message"));
    agreeButton.setText(resources.getString("fcsdk_data_collecting_confirm_agree_text"));
    disagreeButton.setText(resources.getString("fcsdk_data_collecting_confirm_disagree_text"));
    // A scrolling movement method lets long message text scroll inside the TextView instead of
    // being cut off.
    contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
    // Touching outside does not close the dialog, so the user leaves it only through the two
    // buttons or the back key.
    setCanceledOnTouchOutside(false);

    agreeButton.setOnClickListener(new DataCollectingClickListener(this, true));

    disagreeButton.setOnClickListener(new DataCollectingClickListener(this, false));

    // 应用皮肤
    Skin.apply(
        getContext(),
        new Skin.Styleable[] {
          new Skin.Styleable(contentLayout, Skin.Style.DIALOG_C),
          new Skin.Styleable(contentText, Skin.Style.CONTENT_C1),
          new Skin.Styleable(agreeButton, Skin.Style.BUTTON_SHORT),
          new Skin.Styleable(disagreeButton, Skin.Style.BUTTON_SECONDARY)
        });
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // super.onBackPressed closes the dialog first; with a null listener the back key just closes
    // it without reporting anything.
    if (listener != null) {
      listener.onConsentChanged(false);
    }
  }
}
