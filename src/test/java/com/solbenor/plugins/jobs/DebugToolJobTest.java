package com.solbenor.plugins.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.internal.LocalStorage;

import org.junit.Test;

/** The debug tool, when the game is launched with its flag (-Dlaunch.debugModel=true). */
public class DebugToolJobTest extends JobTest {

    @Override
    public void startGame() throws Exception {
        System.setProperty("launch.debugModel", "true");
        try {
            super.startGame();
        } finally {
            System.clearProperty("launch.debugModel");
        }
    }

    /** Its log viewers show the SDK's log file, and a mocked flow chosen in it is stored when it closes. */
    @Test
    public void debugToolShowsTheLogAndStoresTheChosenFlow() throws Exception {
        assertScreen("[dialog DebugToolDialog]");
        agree();
        run("click fcsdk_debug_enable_log_cb", "PlatformTool LCXDefualtLogin", "click fcsdk_debug_tool_view_base_log_btn");
        assertScreen("I/FCSDK: Start signing in.");
        FCLog.i_a("AppsFlyer event tracked");
        run("click fcsdk_debug_tool_close_image", "click fcsdk_debug_tool_view_ad_log_btn");
        assertScreen("I/FCSDK: AppsFlyer event tracked\n");
        assertFalse(host.screen().contains("Start signing in."));

        run("click fcsdk_debug_tool_close_image", "click 初始化", "click 测试初始化失败(101)", "back",
                "click fcsdk_debug_tool_close_image");
        assertTrue(LocalStorage.readBoolean("fc_debug_tool", "DebugFeatureEnabled"));
        assertTrue(LocalStorage.readString("fc_debug_tool", "DebugFeatureData").contains("\"code\":101"));
    }
}
