/*
 * Shows toasts on the main thread by posting each request to a handler bound to the main looper,
 * so callers on any thread can use it. The two plain methods and the shorthand use the system
 * toast layout, while showToast builds its own view from a ToastConfig whose fields set colours,
 * corner radius, text style, width, duration and placement. None of the methods waits for the
 * toast to appear.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Bound to the main looper, so the toast methods can be called from any thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showLongToast(final Context context, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the main thread when the post executes. The context is
                // held until then.
                if (message != null) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static void showShortToast(final Context context, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a null message is skipped; any other string goes to makeText.
                if (message != null) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shorthand for showShortToast.
     */
    public static void toast(Context context, String message) {
        ToastUtils.showShortToast(context, message);
    }

    /**
     * A toast drawn as the config says: a rounded box with the message and, if asked, the app
     * icon.
     */
    public static void showToast(final Context context, final ToastConfig config) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The config fields are read here, when the post runs, so changes made to the
                // config after the call but before then show up in the toast.
                if (config.message == null) {
                    return;
                }
                LinearLayout box = new LinearLayout(context);
                box.setGravity(Gravity.CENTER_VERTICAL);
                // The same padding of 12 passed through dip2px goes on all four sides.
                int padding = DeviceUtil.dip2px(context, 12);
                box.setPadding(padding, padding, padding, padding);
                GradientDrawable background = new GradientDrawable();
                background.setColor(config.bgColor);
                background.setCornerRadius(DeviceUtil.dip2px(context, config.radius));
                box.setBackground(background);
                if (config.iconVisible) {
                    ImageView icon = new ImageView(context);
                    // The application's own icon is used, sized 20 by 20 through dip2px and added
                    // before the text, so it sits to the text's left in the horizontal box.
                    icon.setImageResource(context.getApplicationInfo().icon);
                    int size = DeviceUtil.dip2px(context, 20);
                    box.addView(icon, new LinearLayout.LayoutParams(size, size));
                }
                TextView text = new TextView(context);
                text.setText(config.message);
                text.setTextColor(config.textColor);
                // The size is in sp, so it follows the user's font scale.
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
                text.setGravity(config.textGravity);
                // Zero or less leaves the width unset here, and maxWidth is given to setMaxWidth
                // without any dip2px conversion.
                if (config.maxWidth > 0) {
                    text.setMaxWidth(config.maxWidth);
                }
                box.addView(text);
                Toast toast = new Toast(context);
                toast.setView(box);
                toast.setDuration(config.duration);
                // Both offsets are zero, so only the gravity places the toast.
                toast.setGravity(config.gravity, 0, 0);
                toast.show();
            }
        });
    }
}
