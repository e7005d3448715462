/*
 * RatingReminderDetailDialog is the age-rating detail dialog. It appears only after WebDataStore
 * returns the age-limited content, which fills the title, HTML content and a level icon. On a
 * request error it shows the server message as a toast and stays hidden. Back key and outside taps
 * can't cancel it, so for the user the back button is the way to close it, and that button also
 * calls RatingReminder.show.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AgeLimitedEntity;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

public class RatingReminderDetailDialog extends Dialog {

    private TextView mTitleTv, mContentTv;
    private ImageView mRatingIv;
    private Button mBackBtn;
    private RelativeLayout mContentView;
    /**
     * Kept for the drawable lookups in getRatingIcon after construction.
     */
    private LCXResources mRes;

    public RatingReminderDetailDialog(Context context) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));

        // initView must come first, because initListener and applySkin use the views it finds.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        mRes = LCXResources.getInstance(getContext());
        setContentView(mRes.getLayoutId("lcx_rating_reminder_detail_dialog"));
        mContentView = (RelativeLayout) findViewById(mRes.getId("lcx_rating_layout_content"));
        mTitleTv = (TextView) findViewById(mRes.getId("lcx_rating_title"));
        mContentTv = (TextView) findViewById(mRes.getId("lcx_rating_tv_content"));
        mRatingIv = (ImageView) findViewById(mRes.getId("lcx_rating_ic_rating"));
        mBackBtn = (Button) findViewById(mRes.getId("lcx_rating_btn_back"));

        // Lets long content scroll inside the TextView.
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                RatingReminder.show();
            }
        });
    }

    private void initData(AgeLimitedEntity entity) {
        // A null entity leaves the current text, yet the caller still shows the dialog.
        if (entity != null) {
            try {
                mTitleTv.setText(entity.getTitle());
                mContentTv.setText(Html.fromHtml(entity.getContent()));
                // The level arrives as a string. For example, "12" selects lcx_rating_icon_12. A
                // non-number throws here, which skips the icon but keeps the title and content
                // already set.
                int level = Integer.parseInt(entity.getLevel());

                int resId = getRatingIcon(level);
                // A non-positive id means no matching drawable, so the layout's image stays.
                if (resId > 0) {
                    mRatingIv.setImageResource(resId);
                }
            } catch (Exception e) {
                LCXLog.e("Failed to show rating reminder detail");
            }
        }
    }

    private int getRatingIcon(int rating) {
        return mRes.getDrawableId("lcx_rating_icon_" + rating);
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_LONG)
        });
    }

    private void requestAgeLimitedContent() {
        WebDataStore.getInstance().requestAgeLimitedContent(new FunctionalCallback2<LCXError, AgeLimitedEntity>() {
            @Override
            public void onComplete(LCXError lcxError, AgeLimitedEntity entity) {
                // On error only a toast appears; the dialog is not shown.
                if (lcxError != null) {
                    showErrorMessage(lcxError.getErrorMessage());
                } else {
                    initData(entity);
                    show();
                }
            }
        });
    }

    private void showErrorMessage(String errorMessage) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each call sends a new request, and each successful reply calls show.
     */
    public void showDialog() {
        requestAgeLimitedContent();
    }
}
