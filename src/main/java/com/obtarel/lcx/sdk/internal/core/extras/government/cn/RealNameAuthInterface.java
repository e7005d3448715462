package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

/**
 * Shared contract for the real-name dialogs. An implementation may leave setRealNameUrl and the
 * lifecycle callbacks empty.
 */
public interface RealNameAuthInterface {
    /**
     * set realname url.
     *
     * @param url realname url.
     */
    void setRealNameUrl(String url);

    /**
     * set the real name listener.
     *
     * @param listener onRealNameListener
     */
    void setOnRealNameListener(RealNameAuthWebDialog.OnRealNameListener listener);

    /**
     * show dialog.
     */
    void showDialog();

    /**
     * dialog is showing or not.
     *
     * @return dialog is showing or not.
     */
    boolean isShowing();

    /**
     * called by Activity.
     */
    void onResume();

    /**
     * called by Activity.
     */
    void onPause();

    /**
     * called by Activity.
     */
    void onDestroy();
}
