package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

/**
 * Floating age-rating badge anchored to a corner of the activity window, kept as one static
 * instance.
 */
public class RatingReminder extends PopupWindow {

    private static final int[] GRAVITIES = new int[] {
            Gravity.START | Gravity.TOP,
            Gravity.END | Gravity.TOP,
            Gravity.START | Gravity.BOTTOM,
            Gravity.END | Gravity.BOTTOM
    };

    private final Activity mContext;
    private final FCResources mResources;
    private final int mRating;
    private static RatingReminder mInstance;

    private RatingReminderDetailDialog mRatingReminderDialog;
    private static boolean mCanShow = false;

    /**
     * The context and rating are used only on the first call. Later calls return the same instance
     * until onDestroy clears it. The context must be an Activity.
     */
    public static RatingReminder getInstance(Context context, int rating) {
        if (mInstance == null) {
            mInstance = new RatingReminder(context, rating);
        }
        return mInstance;
    }

    private RatingReminder(Context context, int rating) {
        super(context);
        mContext = (Activity) context;
        mResources = FCResources.getInstance(context);
        mRating = rating;
        setView();
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(null);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        View contentView = getContentView();
        contentView.setOnClickListener(onClickListener);
    }

    private void setView() {
        View view = mResources.getLayout("fcsdk_rating_reminder_view");
        int resId = getRatingIcon();
        // If no drawable matches the rating, the layout's own image stays.
        if (resId > 0) {
            ImageView ratingIcon = (ImageView) view.findViewById(mResources.getId("rating_reminder_image"));
            ratingIcon.setImageResource(resId);
        }
        setContentView(view);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private int getRatingIcon() {
        return mResources.getDrawableId("fcsdk_rating_icon_" + mRating);
    }

    public void showView() {
        showView(mContext.getResources().getConfiguration());
    }

    public void showView(Configuration config) {
        // Meta-data index into GRAVITIES: 0 top-start, 1 top-end, 2 bottom-start, 3 bottom-end.
        // Out-of-range values fall back to 0.
        int location = AppUtil.getMetaDataInteger(mContext, "rating_reminder_location", 0);
        if (location < 0 || location > 3) {
            location = 0;
        }
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait always uses a top corner: 2 becomes 0 and 3 becomes 1.
            if (!isGravityTop(location)) location -= 2;
        }
        View parent = mContext.getWindow().getDecorView();
        int x = dp2px(12);
        // The offset is 12dp from the side, and 6dp from the top or 33dp from the bottom.
        int y = dp2px(isGravityTop(location) ? 6 : 33);
        showAtLocation(parent, GRAVITIES[location], x, y);
    }

    private boolean isGravityTop(int location) {
        return location < 2;
    }

    /**
     * A shown popup keeps its old position after rotation, so it is dismissed and shown again with
     * the new configuration. Hidden popups stay hidden.
     */
    public void onConfigChanged(Configuration newConfig) {
        if (isShowing()) {
            this.dismiss();
            showView(newConfig);
        }
    }

    /**
     * Rounds up. At density 1.5, 12dp is 18px and 33dp is 49.5, which becomes 50px.
     */
    private int dp2px(float dp) {
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mContext.getResources().getDisplayMetrics()));
    }

    /**
     * The static flag is mirrored into CommonCapabilities.
     */
    public static void setCanShow(boolean canShow) {
        mCanShow = canShow;
        CommonCapabilities.getInstance().setRatingShowing(canShow);
    }

    public static boolean canShow() {
        return mCanShow;
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (mInstance != null) {
            mInstance.onConfigChanged(newConfig);
        }
    }

    public static void onDestroy() {
        if (mInstance != null) {
            mInstance.dismiss();
            mInstance = null;
        }
    }

    /**
     * Keeps the instance so show() can bring it back. onDestroy drops it instead.
     */
    public static void close() {
        if (mInstance != null) {
            mInstance.dismiss();
        }
    }

    public static void show() {
        if (mInstance != null) {
            mInstance.showView();
        }
    }

    public void showRatingReminderDetailDialog(Context context) {
        if (mRatingReminderDialog == null) {
            mRatingReminderDialog = new RatingReminderDetailDialog(context);
        }
        mRatingReminderDialog.showDialog();
    }
}
