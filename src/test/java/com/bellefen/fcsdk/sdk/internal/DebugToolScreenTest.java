/*
 * Opens the debug tool through DebugTool.showDebugTool, which turns on debug mode in
 * CommonCapabilities, and checks that its hide button both closes the dialog and turns debug mode
 * off again.
 */
package com.bellefen.fcsdk.sdk.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The debug tool opens in debug mode, and hiding it turns debug mode off.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugToolScreenTest {

    @Test
    public void hidingTheDebugToolTurnsDebugModeOff() throws Exception {
        Activity activity = ScreenTestSupport.startActivity();
        // The dialog is static, so it is cleared before the test to make showDebugTool build a new
        // one, and cleared again after so it does not reach other tests.
        DebugTool.debugDialog = null;
        DebugTool.showDebugTool(activity);
        ScreenTestSupport.idle();
        assertTrue(DebugTool.debugDialog.isShowing());
        assertTrue(CommonCapabilities.getInstance().isDebugMode());

        DebugTool.debugDialog.findViewById(FCResources.getInstance(activity).getId("fcsdk_debug_tool_hide_btn")).performClick();
        assertFalse(DebugTool.debugDialog.isShowing());
        assertFalse(CommonCapabilities.getInstance().isDebugMode());
        DebugTool.debugDialog = null;
    }
}
