package com.bellefen.fcsdk.sdk.common.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The dialog PermissionUtils shows before asking for a permission. A game may hand its own
 * subclass to FCSDK.initPermissionDescriptionDialog; PermissionUtils builds a fresh copy of it on
 * the requesting activity through recreate, and sets the text and listener before showing it.
 */
public abstract class FCPermissionInfoBaseDialog extends Dialog {

    protected OnItemClickListener mOnItemClickListener;

    public FCPermissionInfoBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract FCPermissionInfoBaseDialog setTitleText(CharSequence titleText);

    public abstract FCPermissionInfoBaseDialog setContentText(CharSequence contentText);

    public abstract FCPermissionInfoBaseDialog setCancelButtonText(CharSequence btnText);

    public abstract FCPermissionInfoBaseDialog setOkButtonText(CharSequence btnText);

    public abstract CharSequence getTitleText();

    public abstract CharSequence getContentText();

    public abstract CharSequence getCancelButtonText();

    public abstract CharSequence getOkButtonText();

    /**
     * The game's own text for a permission; null or empty falls back to the SDK's default text.
     */
    public abstract CharSequence getPermissionInstruction(String permission);

    public abstract FCPermissionInfoBaseDialog recreate(Activity activity);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onOkClicked(DialogInterface dialog);

        void onCancelClicked(DialogInterface dialog);
    }
}
