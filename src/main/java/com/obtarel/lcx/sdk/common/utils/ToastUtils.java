package com.obtarel.lcx.sdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
}
