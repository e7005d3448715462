/*
 * Drives four CN compliance screens under Robolectric, each test starting from a fresh activity
 * and config built by ScreenTestSupport.startActivity. The tests read and set package-private
 * fields on singletons such as GovernmentPolicyManager.instance and DialogHelper.instance. Each
 * test clears the fields it later reads before acting. The rating test puts DialogHelper.instance
 * back to null at its end.
 */
package com.bellefen.fcsdk.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bellefen.fcsdk.sdk.common.FCResources;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The CN government screens: a limit message that only logging out can close, the real-name form
 * refusing a wrong ID number before asking the server, the under-age answer leading to the
 * guardian's consent, and the age-rating badge giving way to other SDK dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class GovernmentScreensTest {
    private Activity activity;

    /**
     * Runs before each test; startActivity nulls the config holder and the database helper first,
     * so no test reads settings built for another.
     */
    @Before
    public void start() throws Exception {
        activity = ScreenTestSupport.startActivity();
    }

    @Test
    public void aLimitMessageCanOnlyBeLeftByLoggingOut() throws Exception {
        // Both fields are cleared so the dialog read back below is the one this call makes, not
        // one kept from an earlier test in the same process.
        GovernmentPolicyManager.instance.antiAddictionDialog = null;
        GovernmentPolicyManager.instance.currentDialog = null;
        GovernmentPolicyManager.instance.showAntiAddictionDialog(activity,
                new JSONObject("{\"title\":\"Play time is over\",\"content\":\"Come back tomorrow\",\"btnText\":\"Log out\"}"), false);
        AntiAddictionDialog dialog = GovernmentPolicyManager.instance.antiAddictionDialog;
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.closeButton.getVisibility());
        // Back is pressed on the dialog itself; the dialog is still showing afterwards, so back
        // cannot dismiss it and only the confirm button remains.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("Log out", dialog.confirmButton.getText().toString());
    }

    @Test
    public void theRealNameFormRefusesAWrongIdNumber() {
        RealNameAuthDialog3 dialog = new RealNameAuthDialog3(activity);
        dialog.show();
        dialog.tvRealName.setText("张三");
        // A name is filled in as well, so the refusal can come only from the ID number check.
        dialog.tvRealId.setText("110105194912310021");
        dialog.btnSubmit.performClick();
        // Runs the main-thread work posted by the click, so the toast exists before its text is
        // read.
        ScreenTestSupport.idle();
        assertEquals(FCResources.getInstance(activity).getString("fcsdk_real_name_id_format_error"),
                ShadowToast.getTextOfLatestToast());
        // The submit button stays enabled after the refusal, so the user can correct the number
        // and submit again.
        assertTrue(dialog.btnSubmit.isEnabled());
    }

    @Test
    public void anUnderAgeAnswerAsksForTheGuardiansConsent() {
        new UnderageDialog(activity, new ConsentDialogHolder(null, activity, null)).show();
        // ShadowDialog hands back the last dialog shown in this run; after the disagree click the
        // latest one must be the consent dialog that replaced the under-age one.
        UnderageDialog underage = (UnderageDialog) ShadowDialog.getLatestDialog();
        underage.disagreeButton.performClick();
        assertFalse(underage.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DataCollectingConfirmDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theRatingBadgeGivesWayToOtherDialogsAndComesBack() {
        DialogHelper.instance = new DialogHelper(activity, 12);
        // ratingShowing true is what lets onDialogDismissed bring the badge back further down.
        DialogHelper.ratingShowing = true;
        new RatingShowRunnable().run();
        assertTrue(DialogHelper.instance.isShowing());

        // dismissAll hides the badge, as happens when another SDK dialog takes the screen;
        // onDialogDismissed then shows it again because ratingShowing is still true.
        DialogHelper.dismissAll();
        assertFalse(DialogHelper.instance.isShowing());
        DialogHelper.onDialogDismissed();
        assertTrue(DialogHelper.instance.isShowing());

        // With ratingShowing false the same dismiss-and-return sequence leaves the badge hidden,
        // so this flag alone decides whether the badge returns.
        DialogHelper.ratingShowing = false;
        DialogHelper.dismissAll();
        DialogHelper.onDialogDismissed();
        assertFalse(DialogHelper.instance.isShowing());
        // The field is static, so it is reset to keep this dialog out of later tests.
        DialogHelper.instance = null;
    }
}
