/*
 * Shows a web page in a dialog and keeps the latest instance in one static field, so static
 * helpers can close it, forward pause, resume and orientation changes to it, or drop it. Page
 * script calls callNativeAPI with a function name, which selects dismiss or refresh. Dismissing
 * clears the static field, so later static calls do nothing until newInstance runs again.
 */
package com.bellefen.store.fcstore.menubar.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.bellefen.store.common.ui.LCMWebDialog;
import com.bellefen.store.common.utils.StoreLog;

public class MenuBarAgreementDialog extends LCMWebDialog {
    /**
     * Set by newInstance, cleared by dismiss and destroy; volatile so a write on one thread is
     * visible to reads on others.
     */
    private static volatile MenuBarAgreementDialog mDialog = null;

    private MenuBarAgreementDialog(Context context, String url) {
        super(context, url);
    }

    public synchronized static MenuBarAgreementDialog newInstance(Context context, String url) {
        // A second call replaces the reference without dismissing the earlier dialog.
        mDialog = new MenuBarAgreementDialog(context, url);
        return mDialog;
    }

    public static MenuBarAgreementDialog getInstance() {
        return mDialog;
    }

    @JavascriptInterface
    @Override
    public void callNativeAPI(final String funcName, final String parameters) {
        StoreLog.d("funcName: " + funcName);
        StoreLog.d("parameters: " + parameters);

        // Script-bridge calls arrive off the UI thread, so dialog work is posted to the main
        // looper; names other than the two below are ignored.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("backToGame".equals(funcName)) {
                    MenuBarAgreementDialog.this.dismiss();
                } else if ("refresh".equals(funcName)) {
                    MenuBarAgreementDialog.this.refresh();
                }
            }
        });
    }

    @Override
    protected void logWebViewError(int errorCode, String description) {
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mDialog = null;
    }

    public static void close() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public static void resume() {
        if (mDialog != null) {
            mDialog.onResume();
        }
    }

    public static void pause() {
        if (mDialog != null) {
            mDialog.onPause();
        }
    }

    public static void destroy() {
        if (mDialog != null) {
            // Drops the reference without dismissing the dialog.
            mDialog = null;
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (mDialog != null) {
            mDialog.doConfig(newConfig.orientation);
        }
    }

}
