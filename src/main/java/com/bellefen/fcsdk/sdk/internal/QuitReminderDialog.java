/*
 * Shows a non-cancelable quit reminder with a back button and a quit button, and reports the
 * user's choice through resultCallback. The constructor builds the view, wires the buttons and
 * then applies skin styles. This order matters because the listener and skin steps use the layout
 * and button fields that initView fills from resource ids looked up by name.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

public class QuitReminderDialog extends Dialog {

	private RelativeLayout mContentLayout;
	private TextView mContentTv;
	private Button mBackBtn;
	private Button mQuitBtn;
	/**
	 * Set in the constructor before any listener is attached, so it is already in place by the
	 * time a button can be pressed.
	 */
	public final FunctionalCallback<Boolean> resultCallback;

	public QuitReminderDialog(Context context, FunctionalCallback<Boolean> callback) {
		super(context, FCResources.getInstance(context).getStyleId("FCThemeDialog"));
		this.resultCallback = callback;
		initView();
		initListener();
		applySkin();
	}

	private void initView() {
		FCResources mResources = FCResources.getInstance(getContext());
		setContentView(mResources.getLayoutId("fcsdk_quit_game_dialog"));
		mContentLayout = (RelativeLayout) findViewById(mResources.getId("fcsdk_quit_game_content_layout"));
		mContentTv = (TextView) findViewById(mResources.getId("fcsdk_quit_game_tv_content"));
		mBackBtn = (Button) findViewById(mResources.getId("fcsdk_quit_game_btn_back"));
		mQuitBtn = (Button) findViewById(mResources.getId("fcsdk_quit_game_btn_quit"));
		// With outside-touch and back-key cancel both off, the user can leave the dialog only
		// through one of its two buttons.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	private void initListener() {
		// Both listeners dismiss before the callback runs, so a callback that exits the app does
		// not leave this dialog on screen.
		mBackBtn.setOnClickListener(new NegativeClickListener2(this));
		mQuitBtn.setOnClickListener(new ConfirmClickListener(this));
	}

	private void applySkin() {
		// Each view is paired with a skin role, so this must run after initView has found every
		// view.
		Skin.apply(getContext(), new Skin.Styleable[]{
				new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_C),
				new Skin.Styleable(mContentTv, Skin.Style.TITLE_A),
				new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_SECONDARY),
				new Skin.Styleable(mQuitBtn, Skin.Style.BUTTON_SHORT)});
	}
}
