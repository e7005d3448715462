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

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

/**
 * Floating age-rating badge anchored to a corner of the activity window, kept as one static
 * instance. It also keeps the badge's state: whether it may show (ratingShowing) and whether it
 * is on screen (showing); other SDK dialogs hide it while they are up.
 */
public class DialogHelper extends PopupWindow {

    private static final int[] GRAVITIES = new int[] {
            Gravity.START | Gravity.TOP,
            Gravity.END | Gravity.TOP,
            Gravity.START | Gravity.BOTTOM,
            Gravity.END | Gravity.BOTTOM
    };

    private final Activity mContext;
    private final FCResources mResources;
    private final int mRating;
    /**
     * Created once per session by the sign-in flow; FCSDK clears it on destroy.
     */
    public static DialogHelper instance;

    /**
     * The badge while it has been shown.
     */
    public static PopupWindow popupWindow;

    /**
     * Set while the badge may show; the sign-in flow mirrors it into CommonCapabilities.
     */
    public static boolean ratingShowing;

    /**
     * Set while the badge is on screen.
     */
    public static boolean showing;

    /**
     * The decor view the badge was last shown on.
     */
    public View anchor;

    private RatingReminderDialog mRatingReminderDialog;

    /**
     * The context must be an Activity.
     */
    public DialogHelper(Context context, int rating) {
        super(context);
        mContext = (Activity) context;
        mResources = FCResources.getInstance(context);
        mRating = rating;
        setView();
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(null);
    }

    private void setView() {
        View view = mResources.getLayout("fcsdk_rating_reminder_view");
        int resId = getRatingIcon();
        // If no drawable matches the rating, the layout's own image stays.
        if (resId > 0) {
            ImageView ratingIcon = (ImageView) view.findViewById(mResources.getId("fcsdk_rating_reminder_image"));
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
        showAt(mContext.getResources().getConfiguration(), mContext.getWindow().getDecorView());
    }

    public void showAt(Configuration config, View parent) {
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
        int x = dp2px(12);
        // The offset is 12dp from the side, and 6dp from the top or 33dp from the bottom.
        int y = dp2px(isGravityTop(location) ? 6 : 33);
        anchor = parent;
        showAtLocation(parent, GRAVITIES[location], x, y);
        popupWindow = this;
        showing = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }

    private boolean isGravityTop(int location) {
        return location < 2;
    }

    /**
     * Rounds up. At density 1.5, 12dp is 18px and 33dp is 49.5, which becomes 50px.
     */
    private int dp2px(float dp) {
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mContext.getResources().getDisplayMetrics()));
    }

    /**
     * Shows the badge on the given window (a dialog's decor view puts it above that dialog).
     */
    public static void showRating(View view) {
        if (instance != null) {
            if (instance.isShowing()) {
                instance.dismiss();
            }
            instance.showAt(view.getResources().getConfiguration(), view);
        }
    }

    /**
     * Hides the badge while another SDK dialog is up.
     */
    public static void dismissAll() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Another SDK dialog closed: the badge comes back where it was, if it may show.
     */
    public static void onDialogDismissed() {
        if (ratingShowing && instance != null && instance.anchor != null && !instance.isShowing()) {
            showRating(instance.anchor);
        }
    }

    /**
     * A click on the badge closes it and opens the rating detail.
     */
    public void open(Activity activity) {
        dismiss();
        show(activity);
    }

    /**
     * The detail dialog appears once the server has sent its content.
     */
    public void show(Context context) {
        if (mRatingReminderDialog == null) {
            mRatingReminderDialog = new RatingReminderDialog(context);
        }
        RequestDispatcher.getInstance().requestAgeLimitedContent(new RatingReminderCallback(mRatingReminderDialog));
    }
}
