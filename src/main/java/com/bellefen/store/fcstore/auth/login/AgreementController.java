/*
 * Drives the agreement confirmation row of a login screen: a checkbox image the user toggles, and
 * a text whose two phrases become links to the privacy and user agreements. The constructor reads
 * the checked flag saved by an earlier controller, resets the stored flag to false, shows the row
 * and wires it in setView. Each checkbox tap flips mChecked, swaps the image and saves the flag
 * again. Link taps go to the menu bar's agreement interface when one exists, and to an agreement
 * dialog otherwise.
 */
package com.bellefen.store.fcstore.auth.login;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.store.fcstore.menubar.MenuBarController;
import com.bellefen.store.fcstore.menubar.ui.MenuBarAgreementDialog;

/**
 * User Agreement and Privacy Agreement
 */
public class AgreementController {
    /**
     * Shared-preferences file and key for the checked flag, which carries the choice from one
     * controller instance to the next; each use opens the file with MODE_PRIVATE.
     */
    private static final String SP_LOGIN_CHECK_AGREEMENTS_FILE = "LCM_LOGIN_CHECK_AGREEMENTS_PREFS";
    private static final String SP_AGREEMENTS_CHECKED = "AGREEMENTS_CHECKED";

    private final LinearLayout agreementView;
    private final Context mContext;
    private final FCResources mRes;
    /**
     * Current checkbox state. setView sets it to false, each tap flips it, and
     * onConfigurationChanged overwrites it.
     */
    private boolean mChecked;
    // The state the controller built before this one stored; only onConfigurationChanged takes it.
    private final boolean mRestoredChecked;
    private ImageView mCheckbox;

    private View mCheckboxLayout;

    /**
     * Link span for one agreement phrase. The action string, not the URL, decides which agreement
     * opens.
     */
    private static class AgreementUrlSpan extends URLSpan {
        private final Context mContext;
        private final String mAction;

        public AgreementUrlSpan(Context context, String url, String action) {
            super(url);
            mContext = context;
            mAction = action;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses a fixed colour and no underline, replacing URLSpan's default link styling.
            ds.setColor(Color.parseColor("#34C0BF"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Closes the menu bar's agreement dialog before anything new opens.
            MenuBarAgreementDialog.close();
            // With an agreement interface present, index 0 opens the privacy agreement and 1 the
            // user agreement. Nothing opens when the interface reports agreements unavailable or
            // the action matches neither. Without the interface, a dialog is built from this
            // span's URL instead.
            if (MenuBarController.getAgreementInterface() != null) {
                if (MenuBarController.getAgreementInterface().agreementAvailable()) {
                    if ("com.obtarel.lcm.privacy_agreement".equals(mAction)) {
                        MenuBarController.getAgreementInterface().showAgreement(mContext, 0);
                    } else if ("com.obtarel.lcm.user_agreement".equals(mAction)) {
                        MenuBarController.getAgreementInterface().showAgreement(mContext, 1);
                    }
                }
            } else {
                MenuBarAgreementDialog.newInstance(mContext, getURL()).show();
            }
        }
    }

    /**
     * The view must hold the checkbox layout, checkbox image and agreement text under the ids
     * looked up in setView. Construction writes to storage and makes the row visible.
     */
    public AgreementController(Context context, LinearLayout view) {
        this.agreementView = view;
        mContext = context;
        mRes = FCResources.getInstance(context);
        // A new screen starts unchecked, so a state stored by an earlier screen is not shown as given.
        mRestoredChecked = context.getSharedPreferences(SP_LOGIN_CHECK_AGREEMENTS_FILE, Context.MODE_PRIVATE)
                .getBoolean(SP_AGREEMENTS_CHECKED, false);
        // The reset runs after the read, so mRestoredChecked keeps the earlier value while storage
        // now says unchecked.
        context.getSharedPreferences(SP_LOGIN_CHECK_AGREEMENTS_FILE, Context.MODE_PRIVATE).edit()
                .putBoolean(SP_AGREEMENTS_CHECKED, false).apply();
        view.setVisibility(View.VISIBLE);
        setView();
    }

    /**
     * True only in the "cn" store region, and only when the menu bar exposes an agreement
     * interface that reports agreements available.
     */
    public static boolean canShow(Context context) {
        return ("cn".equals(CommonCapabilities.getInstance().getStoreRegion())
                && MenuBarController.getAgreementInterface() != null
                && MenuBarController.getAgreementInterface().agreementAvailable());
    }

    private void setAgreementsConfirmed(Context context) {
        // Taps are blocked while the state is flipped, redrawn and saved, then allowed again.
        mCheckboxLayout.setClickable(false);
        mChecked = !mChecked;
        setAgreementsChecked();
        // kept so the picker rebuilt on rotation can take the state over
        context.getSharedPreferences(SP_LOGIN_CHECK_AGREEMENTS_FILE, Context.MODE_PRIVATE).edit()
                .putBoolean(SP_AGREEMENTS_CHECKED, mChecked).apply();
        mCheckboxLayout.setClickable(true);
    }

    /**
     * Called on the controller of the rebuilt picker: restores the state the user had set.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Replaces whatever this controller's own taps set with the value read at construction. It
        // then saves that value, so the next controller reads the same.
        mChecked = mRestoredChecked;
        mContext.getSharedPreferences(SP_LOGIN_CHECK_AGREEMENTS_FILE, Context.MODE_PRIVATE).edit()
                .putBoolean(SP_AGREEMENTS_CHECKED, mChecked).apply();
        setAgreementsChecked();
    }

    /**
     * False until the user taps the checkbox or a configuration change restores a stored true.
     */
    public boolean agreementsChecked() {
        return mChecked;
    }

    private void setAgreementsChecked() {
        // Skips the redraw when no checkbox view was found in the row.
        if (mCheckbox != null) {
            mCheckbox.setImageResource(mRes.getDrawableId(mChecked ?
                    "bellefen_store_login_confirm_checkbox_checked" : "bellefen_store_login_confirm_checkbox_unchecked"));
        }
    }

    private void setView() {
        mCheckboxLayout = agreementView.findViewById(mRes.getId("confirm_agreements_checkbox_layout"));
        mCheckbox = agreementView.findViewById(mRes.getId("confirm_agreements_checkbox"));
        mChecked = false;
        setAgreementsChecked();
        mCheckboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    setAgreementsConfirmed(mContext);
                }
            }
        });

        TextView textView = agreementView.findViewById(mRes.getId("confirm_agreements_text"));
        String text = textView.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.clearSpans();
        URLSpan privacySpan = new AgreementUrlSpan(mContext,
                null, "com.obtarel.lcm.privacy_agreement");

        // The privacy link runs from the first space up to the second, and the user link from the
        // third space to the end, each including its leading space. For example, "Read Privacy and
        // Terms" gives [4,12) " Privacy" and [16,22) " Terms". The text needs at least three
        // spaces for these ranges to be valid.
        int start = text.indexOf(" ");
        int next = text.indexOf(" ", start + 1);
        builder.setSpan(privacySpan, start, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        URLSpan userSpan = new AgreementUrlSpan(mContext,
                null, "com.obtarel.lcm.user_agreement");
        start = text.indexOf(" ", next + 1);
        next = text.length();
        builder.setSpan(userSpan, start, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);
        // LinkMovementMethod makes the spans respond to taps, and highlight colour 0 (transparent)
        // leaves no tint on a pressed link.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
    }
}
