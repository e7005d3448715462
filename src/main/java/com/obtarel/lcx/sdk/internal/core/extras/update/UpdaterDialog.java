/*
 * Keeps one shared update dialog per process: getInstance(Activity) builds it once from a layout
 * looked up by name through LCXResources, styles its views with Skin, and stores it in a static
 * field. showDialog fills in the title, message, buttons and listeners, then shows it. Dismissing
 * it clears the static field, so the next getInstance(Activity) builds a fresh dialog. While it is
 * open, callers switch the button row, progress bar and install row on or off and write to the
 * progress, percent and size views returned by the getters. The static onDestroy and
 * onConfigurationChanged act on whatever instance is stored.
 */
package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;

public class UpdaterDialog extends Dialog {

    private final Activity                      mActivity;
    private final LCXResources                  mResources;
    /**
     * Shared instance: set by getInstance(Activity), cleared by the dismiss listener from
     * showDialog and by onDestroy.
     */
    private static UpdaterDialog                mDialog;

    private RelativeLayout                      mContentLayout;
    private TextView                            mDialogContent;
    private TextView                            mDialogTitle;
    private TextView                            mPercentView;
    private TextView                            mSizeView;
    private LinearLayout                        mButtonParent;
    private Button                              mPositiveButton;
    private Button                              mNegativeButton;

    private Button                              mInstallButton;
    private RelativeLayout                      mInstallParent;
    private SeekBar                             mProgressBar;
    private RelativeLayout                      mProgressBarParent;

    /**
     * Filled in by setButton and read at click time by the handlers wired in initView, so a
     * listener can be replaced after the views are set up.
     */
    private DialogInterface.OnClickListener     mPositiveButtonListener;
    private DialogInterface.OnClickListener     mNegativeButtonListener;

    /**
     * initView must run before applySkin, because applySkin reads the view fields that initView
     * assigns.
     */
    private UpdaterDialog(Activity context) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));

        mActivity           = context;
        mResources          = LCXResources.getInstance(context);

        initView();
        applySkin();
    }

    private void applySkin() {
        // Each view is paired with its Skin style, so every referenced view must already have been
        // found in initView.
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentLayout,    Skin.Style.DIALOG_C),
                new Skin.Styleable(mDialogTitle,      Skin.Style.TITLE_A),
                new Skin.Styleable(mDialogContent,    Skin.Style.CONTENT_C1),
                new Skin.Styleable(mNegativeButton,   Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(mPositiveButton,   Skin.Style.BUTTON_LONG),
                new Skin.Styleable(mInstallButton,    Skin.Style.BUTTON_LONG),
                new Skin.Styleable(mProgressBar,      Skin.Style.PROGRESS_BAR)});
    }

    private void initView() {
        // The layout must be set before any findViewById call, otherwise the lookups below find
        // nothing.
        setContentView(mResources.getLayoutId("lcx_update_dialog"));

        mContentLayout  = (RelativeLayout) findViewById(mResources.getId("lcx_update_layout_content"));
        mDialogTitle    = (TextView) findViewById(mResources.getId("update_dialog_title"));
        mDialogContent  = (TextView) findViewById(mResources.getId("update_dialog_content"));
        mDialogContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        // limit the visible content lines in portrait orientation
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The cap is set once, at construction, from the orientation at that moment;
            // ScrollingMovementMethod lets text past the cap scroll.
            mDialogContent.setMaxLines(13);
        }

        mButtonParent   = (LinearLayout) findViewById(mResources.getId("update_button_parent"));

        mInstallParent        = (RelativeLayout) findViewById(mResources.getId("update_install_parent"));
        mProgressBarParent    = (RelativeLayout) findViewById(mResources.getId("update_progress_bar_parent"));

        mProgressBar          = (SeekBar) findViewById(mResources.getId("update_progress_bar"));
        mPercentView          = (TextView) findViewById(mResources.getId("update_percent"));
        mSizeView             = (TextView) findViewById(mResources.getId("update_size"));

        mPositiveButton = (Button) findViewById(mResources.getId("update_positive_button"));
        // Disabled so the user cannot drag it; it only shows progress set by callers through
        // getProgressBar.
        mProgressBar.setEnabled(false);

        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener given through setButton, a click does nothing.
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(UpdaterDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        mNegativeButton = (Button) findViewById(mResources.getId("update_negative_button"));
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(UpdaterDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        mInstallButton        = (Button) findViewById(mResources.getId("update_install_button"));
    }

    public void resizeWindow(int orientation) {
    }

    /**
     * Forwards the new orientation to the stored dialog, and does nothing when no dialog is
     * stored.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        if (mDialog != null) {
            mDialog.resizeWindow(newConfig.orientation);
        }
    }

    /**
     * Never creates a dialog, so it returns null after a dismiss or onDestroy.
     */
    public static UpdaterDialog getInstance() {
        return mDialog;
    }

    /**
     * The Activity is used only when nothing is stored; a later call with another Activity returns
     * the dialog built for the first one.
     */
    public static UpdaterDialog getInstance(Activity activity) {
        if (mDialog == null) {
            mDialog = new UpdaterDialog(activity);
        }
        return mDialog;
    }

    public void showDialog(final String title, final String content, final boolean cancelable,
                           final String positiveButtonText, final DialogInterface.OnClickListener positiveButtonListener,
                           final String negativeButtonText, final DialogInterface.OnClickListener negativeButtonListener,
                           final View.OnClickListener installButtonListener,
                           final DialogInterface.OnDismissListener onDismissListener) {
        // Configures the static instance, which is this dialog when it was obtained through
        // getInstance.
        mDialog.setCancelable(cancelable);
        mDialog.setTitle(title);
        mDialog.setMessage(content);
        // A null listener leaves that button exactly as it was, because setButton ignores it.
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener);
        mDialog.setInstallButtonListener(installButtonListener);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }

                // Runs after the caller's listener, so the next getInstance(Activity) builds a new
                // dialog.
                mDialog = null;
            }
        });

        mDialog.show();
    }

    public static void onDestroy() {
        if (mDialog != null) {
            // Dismissing fires the listener set in showDialog, which also clears mDialog; the
            // assignment below covers a dialog that was never shown.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title keeps the current title text, while setMessage always overwrites
        // the content.
        if (title != null && title.length() > 0) {
            mDialogTitle.setText(title);
        }
    }

    public void setMessage(CharSequence message) {
        mDialogContent.setText(message);
    }

    /**
     * Returns the SeekBar as a ProgressBar so callers can set its progress.
     */
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public TextView getPercentView() {
        return mPercentView;
    }

    public TextView getSizeView() {
        return mSizeView;
    }

    /**
     * The content text is hidden whatever the value of show, and only showInstallButton makes it
     * visible again. For example, showDialogButtons(true) then showInstallButton(false) leaves the
     * content visible, the button row visible and the install row hidden.
     */
    public void showDialogButtons(boolean show) {
        if (mButtonParent != null) {
            mDialogContent.setVisibility(View.GONE);
            mButtonParent.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showProgressBar(boolean show) {
        // Only the surrounding layout is toggled; the bar's progress value is kept.
        if (mProgressBarParent != null) {
            mProgressBarParent.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showInstallButton(boolean show) {
        if (mInstallParent != null) {
            mDialogContent.setVisibility(View.VISIBLE);
            mInstallParent.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setInstallButtonListener(final View.OnClickListener listener) {
        if (mInstallButton != null) {
            // Replaces any earlier install listener, and a null listener leaves the button with no
            // handler.
            mInstallButton.setOnClickListener(listener);
        }
    }

    /**
     * A button is made visible only when a listener is given. Its text is replaced only when
     * non-empty, so an empty string keeps the current text. Values of which other than positive
     * and negative are ignored.
     */
    public void setButton(int which, CharSequence text,
                          DialogInterface.OnClickListener listener) {
        switch (which) {
            case BUTTON_POSITIVE:
                if (listener != null) {
                    mPositiveButton.setVisibility(View.VISIBLE);
                    if (text != null && text.length() > 0) {
                        mPositiveButton.setText(text);
                    }
                    this.mPositiveButtonListener = listener;
                }
                break;
            case BUTTON_NEGATIVE:
                if (listener != null) {
                    mNegativeButton.setVisibility(View.VISIBLE);
                    if (text != null && text.length() > 0) {
                        mNegativeButton.setText(text);
                    }
                    this.mNegativeButtonListener = listener;
                }
                break;
            default:
                break;
        }
    }
}
