/*
 * Opens the quit reminder and the activation dialog on a fresh activity and clicks their buttons,
 * looked up by resource name through FCResources. The activation test reads its dialog from
 * DialogManager.instance.dialog, so it clears that field first. It keeps the callback's code and
 * cancelled flag in a two-element array.
 */
package com.bellefen.fcsdk.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.bellefen.fcsdk.sdk.FCSDKActivation;
import com.bellefen.fcsdk.sdk.common.FCResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The quit reminder's back button keeps the game; the activation dialog refuses an empty code and
 * hands a typed one to the activation.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitAndActivationScreenTest {
    private Activity activity;

    @Before
    public void start() throws Exception {
        activity = ScreenTestSupport.startActivity();
    }

    @Test
    public void backOnTheQuitReminderKeepsTheGame() {
        new QuitReminderDialog(activity, new BooleanCallback(activity)).show();
        QuitReminderDialog dialog = (QuitReminderDialog) ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(FCResources.getInstance(activity).getId("fcsdk_quit_game_btn_back"))).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void activationRefusesAnEmptyCodeAndPassesATypedOne() {
        String[] result = new String[2];
        // Cleared so that the dialog read after idle is the one showDefaultDialog creates.
        DialogManager.instance.dialog = null;
        new FCSDKActivation("Activation", "Enter your code",
                (code, cancelled) -> { result[0] = code; result[1] = String.valueOf(cancelled); })
                .showDefaultDialog(activity);
        // Runs the posted main-thread work, so the dialog is in place before it is read.
        ScreenTestSupport.idle();
        MessageDialog dialog = DialogManager.instance.dialog;
        Button activate = dialog.findViewById(FCResources.getInstance(activity).getId("fcsdk_activation_btn_activation"));

        // With the input empty, the click keeps the dialog open and fires no callback, so
        // result[1] stays null. It also shows the tip toast.
        activate.performClick();
        assertTrue(dialog.isShowing());
        assertNull(result[1]);
        assertEquals(FCResources.getInstance(activity).getString("fcsdk_activation_code_tip"), ShadowToast.getTextOfLatestToast());

        dialog.inputView.setText("CODE-42");
        activate.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("CODE-42", result[0]);
        // cancelled is stored through String.valueOf, so "false" here marks a real activation
        // rather than a cancel.
        assertEquals("false", result[1]);
    }
}
